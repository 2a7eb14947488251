// Stand-in of the host platform: element types of the domain model.
package kd.bos.servicehelper.devportal;

import kd.bos.entity.operate.OperationTypes;

public class DMElementTypeServiceHelper {
	public static OperationTypes loadOperationTypes(String bizAppNumber) {
		return OperationTypes.load(bizAppNumber);
	}
}
