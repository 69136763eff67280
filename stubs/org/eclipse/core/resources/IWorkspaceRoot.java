/*
 * Stand-in for the Eclipse IDE (org.eclipse.core.resources), which needs a running Eclipse platform:
 * only the members that ExcelGenerator calls.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IWorkspaceRoot {

	/** The file at a workspace path "/<project>/<path in the project>". */
	IFile getFile(IPath path);

	IProject getProject(String name);
}
