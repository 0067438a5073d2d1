/*
 * On each mouse move, stores the index of the user-list row under the pointer in the static
 * ChannelFrame.frameCount, which all rooms share, then repaints.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class HoverTracker extends MouseMotionAdapter {

    private ChannelFrame room;


    HoverTracker(ChannelFrame room) {
        this.room = room;
    }


    public final void mouseMoved(MouseEvent me) {
        ChannelFrame.frameCount = room.userList.locationToIndex(me.getPoint());
        room.userList.repaint();
    }
}
