/*
 * Matches model nodes against find text, and offers static helpers that turn certificates into
 * display trees and bytes into colon-separated hex. matches treats a node as a transaction either
 * directly or through an EditableTransaction's source, compares the text case-insensitively
 * against that transaction's string form, and otherwise defers to the navigator's filterByText.
 * buildCertificateNode uses buildPrincipalNode for the subject and issuer, and toHexString for the
 * serial number and fingerprints.
 */
package com.xk72.charles.gui.helper;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.lib.ValueFormatter;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeMatcher;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.ssl.PrincipalFormatter;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import javax.swing.tree.MutableTreeNode;

import org.eclipse.jdt.annotation.NonNull;

public final class TransactionTextMatcher implements ModelNodeMatcher {
    private final NavigatorBase<ModelNode> h;
    private final String text;

    public TransactionTextMatcher(NavigatorBase<ModelNode> helper, String findText) {
        h = helper;
        // The text is lowercased once here, and matches lowercases the node's string too, so the
        // comparison ignores case.
        text = findText.toLowerCase();
    }

    @Override
    public final boolean matches(@NonNull ModelNode node) {
        // Nodes that are neither kind get null and skip the transaction check.
        Transaction transaction = node instanceof Transaction ? (Transaction) node :
                (node instanceof EditableTransaction ? ((EditableTransaction) node).getSource() : null);

        boolean match = transaction != null && transaction.toString().toLowerCase().indexOf(text.toLowerCase()) >= 0;
        // A node passes if its transaction string contains the text, so find text API matches a
        // transaction whose string contains api; otherwise h.filterByText decides.
        if (!match && !h.filterByText(text, node)) return false;
        return true;
    }

    public static MutableTreeNode buildCertificateNode(Certificate cert, ValueFormatter fmt) {
        if (cert instanceof X509Certificate) {
            X509Certificate x509cert = (X509Certificate) cert;
            X500Principal principal = x509cert.getSubjectX500Principal();
            DefaultTreeTableNode certNode = new DefaultTreeTableNode(PrincipalFormatter.format(principal));
            // toByteArray is two's complement, so a serial with its top bit set gains a leading
            // zero byte; for example, 128 shows as 00:80.
            certNode.add(new DefaultTreeTableNode("Serial Number", toHexString(x509cert.getSerialNumber().toByteArray())));
            certNode.add(new DefaultTreeTableNode("Type", x509cert.getType() + " [v" + x509cert.getVersion() + "] (" + x509cert.getSigAlgName() + ")"));
            certNode.add(buildPrincipalNode("Issued To", principal));
            certNode.add(buildPrincipalNode("Issued By", x509cert.getIssuerX500Principal()));
            if (x509cert.getNotBefore() != null) certNode.add(new DefaultTreeTableNode("Not Valid Before", fmt.formatDateTime(x509cert.getNotBefore())));
            if (x509cert.getNotAfter() != null) certNode.add(new DefaultTreeTableNode("Not Valid After", fmt.formatDateTime(x509cert.getNotAfter())));
            // Both digests share one try, so if encoding or either digest fails, the whole
            // Fingerprints node is left out while the rest of the tree is still returned.
            try {
                byte[] encoded = x509cert.getEncoded();
                DefaultTreeTableNode fpNode = new DefaultTreeTableNode("Fingerprints");
                fpNode.add(new DefaultTreeTableNode("SHA-1", toHexString(MessageDigest.getInstance("SHA-1").digest(encoded))));
                fpNode.add(new DefaultTreeTableNode("SHA-256", toHexString(MessageDigest.getInstance("SHA-256").digest(encoded))));
                certNode.add(fpNode);
            } catch (Exception e) {
                // ignore
            }
            certNode.add(new DefaultTreeTableNode("Full Details", cert.toString()));
            return certNode;
        }
        // A certificate that is not X.509 gets only its type, its public key algorithm and its
        // string form.
        DefaultTreeTableNode certNode = new DefaultTreeTableNode(cert.getType());
        certNode.add(new DefaultTreeTableNode("Public Key Algorithm", cert.getPublicKey().getAlgorithm()));
        certNode.add(new DefaultTreeTableNode("Details", cert.toString()));
        return certNode;
    }

    private static MutableTreeNode buildPrincipalNode(String label, X500Principal principal) {
        DefaultTreeTableNode node = new DefaultTreeTableNode(label);
        try {
            LdapName ln = new LdapName(principal.getName(X500Principal.RFC2253));
            for (Rdn rdn : ln.getRdns()) {
                // getRdns lists the parts from rightmost to leftmost, so inserting each one at
                // index 0 restores string order: CN=a,O=b,C=US gives the children CN, O, C.
                node.insert(new DefaultTreeTableNode(rdn.getType(), rdn.getValue()), 0);
            }
        } catch (InvalidNameException e) {
            // When the name does not parse, a single Value child holds the principal's string
            // instead.
            node.add(new DefaultTreeTableNode("Value", principal.toString()));
        }
        return node;
    }


    /**
     * Null gives - and empty gives an empty string; otherwise each byte becomes two uppercase hex
     * digits joined by colons, so {0x0A, (byte)0xFF} gives 0A:FF, exactly 3n-1 characters long.
     */
    public static String toHexString(byte[] ba) {
        if (ba == null) return "-";
        if (ba.length == 0) return "";
        StringBuilder b = new StringBuilder(ba.length * 3 - 1);
        // Masking with 0xF drops sign extension: byte -1 shifted right by 4 is still -1, but the
        // mask turns it into 15, which gives F.
        b.append(toHexDigit((ba[0] >> 4) & 0xF));
        b.append(toHexDigit(ba[0] & 0xF));

        for (int i = 1; i < ba.length; i++) {
            b.append(':');
            b.append(toHexDigit((ba[i] >> 4) & 0xF));
            b.append(toHexDigit(ba[i] & 0xF));
        }

        return b.toString();
    }

    /**
     * Maps 0-9 to '0'-'9' and 10-15 to 'A'-'F'; callers pass only masked 4-bit values.
     */
    private static char toHexDigit(int val) {
        if (val < 10) {
            return (char) (val + '0');
        } else {
            return (char) (val - 10 + 'A');
        }
    }

}
