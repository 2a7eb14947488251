// Stand-in of the host platform: print template metadata.
package kd.bos.metadata.form;

import kd.bos.metadata.AbstractMetadata;

public class PrintMetadata extends AbstractMetadata {
}
