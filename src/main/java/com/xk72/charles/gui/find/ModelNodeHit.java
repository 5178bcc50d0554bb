/*
 * Leaf tree node for one regex match. It holds the location code, the match offsets and short
 * escaped snippets of the text around the match. The constructor keeps up to 10 characters before
 * the match, at most 20 characters of the match and, for matches of 20 characters or fewer, up to
 * 10 characters after it. toString turns these into an HTML label. Visiting, adding or removing
 * children and toLocation are unsupported, and getNode returns the parent node.
 */
package com.xk72.charles.gui.find;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelVisitor;
import com.xk72.common.net.Location;

import org.eclipse.jdt.annotation.NonNull;

public class ModelNodeHit extends ModelNode
{

private final int where;

private final int start;

private final int end;

private final int inputLength;

private final String prefix;

private final String match;

private final String suffix;

public ModelNodeHit(ModelNode parent, int where, int start, int end, String text)
{
	this.parent = parent;
	this.where = where;
	this.start = start;
	this.end = end;
	this.inputLength = text.length();

	// All encodeRange calls share one builder; each call clears it first and copies the result
	// into a new String.
	StringBuilder sb = new StringBuilder(20);

	if (this.start > 10)
		this.prefix = encodeRange(text, this.start - 10, this.start, sb);
	else
		this.prefix = encodeRange(text, 0, this.start, sb);

	// Example: start 25 and end 60 give prefix text[15,25), match text[25,45) and an empty suffix,
	// because the match is longer than 20 characters.
	if (this.end - this.start > 20)
	{
		// Only the match is interned, so identical match strings across many hits share one
		// instance.
		this.match = encodeRange(text, start, start + 20, sb).intern();
		this.suffix = "";
	}
	else
	{
		this.match = encodeRange(text, start, end, sb).intern();
		// Example: start 5, end 8 and a text of length 12 give prefix text[0,5); since 18 is not
		// below 12, the suffix is text[8,12).
		if (this.end + 10 < inputLength)
			this.suffix = encodeRange(text, this.end, this.end + 10, sb);
		else
			this.suffix = encodeRange(text, this.end, text.length(), sb);
	}
}

/**
 * A hit is a leaf, so a visitor has nothing to traverse.
 */
@Override
public void accept(ModelVisitor visitor)
{
	// do nothing
}

public @NonNull ModelNode getNode()
{
	if (parent != null)
		return parent;

	throw new NullPointerException("ModelNodeHit doesn't have a parent");
}

public int getWhere()
{
	return where;
}

public int getStart()
{
	return start;
}

public int getEnd()
{
	return end;
}

private static String encodeRange(String text, int start, int end, StringBuilder sb)
{
	sb.setLength(0);

	for (int ii = start; ii < end; ii++)
		AMFRPC.appendEscaped(text.charAt(ii), sb);

	return sb.toString();
}

@Override
public String toString()
{
	ModelNodeHit hit = this;

	final StringBuilder sb = new StringBuilder("<html>");

	// Codes 1, 2, 4, 8 and 16 are the flag bits that TransactionSearchTask assigns; any other
	// value gets no label.
	switch (hit.where)
	{
	case 1:
		sb.append("Request Header");
		break;
	case 2:
		sb.append("Request Body");
		break;
	case 16:
		sb.append("Request URL");
		break;
	case 4:
		sb.append("Response Header");
		break;
	case 8:
		sb.append("Response Body");
		break;
	}
	sb.append(":");
	sb.append(hit.start);

	sb.append("&nbsp;&nbsp;&nbsp;<i>");

	// Ellipses mark omitted text. The leading one appears when more than 10 characters precede the
	// match, and the trailing one when the match was cut or more than 10 characters follow it.
	if (hit.start > 10)
		sb.append("...&nbsp;");

	sb.append(hit.prefix);
	sb.append("<b style='background-color: #ff8888;'>");
	sb.append(hit.match);
	sb.append("</b>");
	sb.append(hit.suffix);

	if (hit.end - hit.start > 20 || hit.end + 10 < hit.inputLength)
		sb.append("&nbsp;...");

	sb.append("</i></html>");

	return sb.toString();
}

@Override
public Location toLocation()
{
	throw new UnsupportedOperationException();
}

@Override
public synchronized void addChild(@NonNull ModelNode modelNode)
{
	throw new UnsupportedOperationException();
}

@Override
public synchronized boolean removeChild(@NonNull ModelNode modelnode)
{
	throw new UnsupportedOperationException();
}

}
