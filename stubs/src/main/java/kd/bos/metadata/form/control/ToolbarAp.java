// Stand-in of the host platform: a toolbar layout element.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class ToolbarAp extends ControlAp<Control> {
}
