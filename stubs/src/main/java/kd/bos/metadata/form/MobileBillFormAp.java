// Stand-in of the host platform: the root element of a mobile bill layout.
package kd.bos.metadata.form;

public class MobileBillFormAp extends MobileFormAp {
}
