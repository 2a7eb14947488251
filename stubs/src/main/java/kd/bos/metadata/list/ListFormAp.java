// Stand-in of the host platform: the root element of a list layout.
package kd.bos.metadata.list;

import kd.bos.metadata.form.FormAp;

public class ListFormAp extends FormAp {
}
