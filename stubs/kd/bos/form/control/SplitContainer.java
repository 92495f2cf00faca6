/* Stand-in for the host platform's SplitContainer: a container split in panels that may be hidden; it records which are. */
package kd.bos.form.control;

public class SplitContainer extends Control {

    public SplitContainer(String key) {
        super(key);
    }

    public void hidePanel(SplitDirection direction, boolean hide) {
        recorded.put("hide " + direction, hide);
    }
}
