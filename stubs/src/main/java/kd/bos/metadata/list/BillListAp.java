// Stand-in of the host platform: the bill list element of a list layout.
package kd.bos.metadata.list;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class BillListAp extends ControlAp<Control> {
}
