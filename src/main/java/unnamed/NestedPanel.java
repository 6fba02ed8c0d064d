package unnamed;

/**
 * Menu indented according to its nesting depth. 
 */
public final class NestedPanel extends ActionMenu
{
    private int depth = 0;

    /**
     * Depth is 0 at the top and the parent's depth + 1 when nested. Both margins grow by 13 per
     * level: 13, 26, 39. The theme copy of a nested panel already holds its parent's indentation.
     */
    public NestedPanel(Screen parent)
    {
        // Create base menu
        super(parent, new Theme((Theme) parent.getTheme()));

        // Get depth of nested menu
        if (parent instanceof NestedPanel)
        {
            depth = ((NestedPanel) parent).depth + 1;
        }

        // Apply indentation
        Theme theme = (Theme) this.getTheme();
        theme.margins[0] += 13;
        theme.margins[3] += 13;
    }
}
