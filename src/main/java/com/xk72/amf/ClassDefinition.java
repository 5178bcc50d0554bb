package com.xk72.amf;

import java.util.ArrayList;
import java.util.List;

/**
 * A named class definition with dynamic and externalizable flags and a list
 * of sealed member names.
 */
public final class ClassDefinition extends NamedValue
{
    private boolean dynamic;
    private boolean externalizable;
    private final List<String> sealedMembers = new ArrayList<String>();

    /**
     * Constructor
     *
     * @param name           object's name
     * @param dynamic        specifies if the class definition is dynamic (true) or static (false)
     * @param externalizable specifies if the class definition is externalizable
     */
    public ClassDefinition(final String name, final boolean dynamic, final boolean externalizable)
    {
        super(name);
        this.dynamic = dynamic;
        this.externalizable = externalizable;
    }

    /**
     * Members keep insertion order and duplicates are not rejected.
     */
    public final void addSealedMember(final String member)
    {
        sealedMembers.add(member);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isMustUnderstand()
    {
        // Here must-understand reports the externalizable flag.
        return this.externalizable;
    }

    public final boolean isDynamic()
    {
        return this.dynamic;
    }

    /**
     * Returns the number of sealed properties.
     *
     * @return the number of sealed properties.
     */
    public final int getSealedMemberCount()
    {
        return this.sealedMembers.size();
    }

    /**
     * Returns the sealed property at the specified index.
     *
     * @param index index of the property.
     * @return the sealed property at the specified index.
     */
    public final String getSealedMember(final int index)
    {
        // Throws IndexOutOfBoundsException when index is outside 0 to getSealedMemberCount() - 1.
        return this.sealedMembers.get(index);
    }

    /**
     * Checks if a given member is present in this definition's sealed property list.
     *
     * @param member the name of the property under investigation
     * @return true (if the name is present in the property list), false otherwise
     */
    public final boolean hasSealedMember(final String member)
    {
        // Linear search over the sealed list.
        return sealedMembers.contains(member);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = (prime * result) + (this.externalizable ? 1231 : 1237);
        result = (prime * result) + (this.dynamic ? 1231 : 1237);
        // The list is final and never null, so the null branch is never taken.
        result = (prime * result) + (this.sealedMembers == null ? 0 : this.sealedMembers.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Name equality comes from the parent, which must also reject null and foreign types
        // before the cast below.
        if (!super.equals(obj))
        {
            return false;
        }

        if (getClass() != obj.getClass())
        {
            return false;
        }

        ClassDefinition other = (ClassDefinition) obj;
        if (this.externalizable != other.externalizable)
        {
            return false;
        }
        if (this.dynamic != other.dynamic)
        {
            return false;
        }
        if (this.sealedMembers == null)
        {
            if (other.sealedMembers != null)
            {
                return false;
            }
        }
        else if (!this.sealedMembers.equals(other.sealedMembers))
        {
            return false;
        }
        return true;
    }
}
