package com.xk72.amf;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * An AMF date value with an offset.
 */
public class DateValue implements AMFValue
{
    private Date date;
    private int offset;

    /**
     * Constructor
     *
     * @param date   date the date this type represents
     */
    public DateValue(final Date date)
    {
        // An offset of 0 is used when none is given.
        this(date, 0);
    }

    /**
     * Constructor
     *
     * @param date   date the date this type represents
     * @param offset the offset of this date
     */
    public DateValue(final Date date, final int offset)
    {
        this.date = date;
        this.offset = offset;
    }

    /**
     * Copy constructor
     * 
     * @param dateValue the value to copy
     */
    public DateValue(DateValue dateValue)
    {
    	// Shares the same Date object, so changing it affects both values.
    	this.date = dateValue.date;
    	this.offset = dateValue.offset;
    }
    
    /**
     * Returns a new DateValue instance from a string according to the default medium DateFormat.
     * 
     * @param string a string representing a date
     */
    public static DateValue valueOf(final String string) throws ParseException
    {
    	// Parsing depends on the default locale and time zone, so text from another locale may
    	// throw ParseException.
    	Date date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).parse(string);
    	return new DateValue(date);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType()
    {
        return "Date";
    }

    /**
     * Returns the value of the date this type represents.
     *
     * @return the Date field.
     */
    public final Date getDate()
    {
        return this.date;
    }

    /**
     * Returns the offset of this date.
     *
     * @return offset the offset of this date.
     */
    public final int getOffset()
    {
        return this.offset;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
    	// The format matches valueOf, so output from toString can be parsed back under the same
    	// locale.
    	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        if (date != null)
        {
            return df.format(date);
        }

        // A null date prints as null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only the date feeds the hash, which keeps it consistent with equals.
        result = (prime * result) + (date == null ? 0 : date.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class match, so subclasses never equal a DateValue.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        DateValue other = (DateValue) obj;
        // Offset is ignored: two values with the same date but different offsets are equal.
        if (date == null)
        {
            if (other.date != null)
            {
                return false;
            }
        }
        else if (!date.equals(other.date))
        {
            return false;
        }
        return true;
    }
}
