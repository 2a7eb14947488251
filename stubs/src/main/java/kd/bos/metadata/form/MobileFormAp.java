// Stand-in of the host platform: the root element of a mobile form layout.
package kd.bos.metadata.form;

public class MobileFormAp extends FormAp {
}
