// Stand-in of the host platform: base of the plug-ins an operation service calls while it runs.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.AfterOperationArgs;

public abstract class AbstractOperationServicePlugIn {
	/** Called once the operation's transaction has executed. */
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
	}
}
