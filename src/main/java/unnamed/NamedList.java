/*
 * Holds a name and a Vector of items in public fields.
 */
package unnamed;

import java.util.Vector;

public final class NamedList
{
    public String name;
    public Vector items;

    public NamedList(String name, Vector items)
    {
        this.name = name;
        this.items = items;
    }
}
