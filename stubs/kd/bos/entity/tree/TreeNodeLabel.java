/* Stand-in for the host platform's TreeNodeLabel: a coloured label shown beside a tree node's text. */
package kd.bos.entity.tree;

public class TreeNodeLabel {
    private final String text;
    private final String color;

    public TreeNodeLabel(String text, String color) {
        this.text = text;
        this.color = color;
    }

    @Override
    public String toString() {
        return text + " " + color;
    }
}
