// Stand-in of the host platform: a grid column of operation links.
package kd.bos.form.control;

public class OperationColumn extends Control {
}
