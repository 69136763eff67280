/*
 * Stand-in for the Eclipse IDE (org.eclipse.core.resources), which needs a running Eclipse platform:
 * only the members that ExcelGenerator calls.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IResource {

	int DEPTH_INFINITE = 2;

	/** Reports the refresh on standard output: there is no workspace view to bring up to date. */
	void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException;
}
