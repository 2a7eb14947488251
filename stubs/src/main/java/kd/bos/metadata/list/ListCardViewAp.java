// Stand-in of the host platform: the card view of a list.
package kd.bos.metadata.list;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class ListCardViewAp extends ControlAp<Control> {
}
