/*
 * Stand-in for the Eclipse IDE (org.eclipse.core.resources), which needs a running Eclipse platform:
 * only the members that ExcelGenerator calls. The workspace maps each project name onto a folder
 * on disk through EMF's platform resource map (EcorePlugin.getPlatformResourceMap()).
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public final class ResourcesPlugin {

	private static final IWorkspaceRoot ROOT = new IWorkspaceRoot() {

		@Override
		public IFile getFile(IPath path) {
			return () -> {
				URI location = EcorePlugin.resolvePlatformResourcePath(path.toString());
				return location == null ? null : new Path(location.toFileString());
			};
		}

		@Override
		public IProject getProject(String name) {
			// depth and monitor are ignored and nothing is refreshed, unlike Eclipse, whose
			// refreshLocal re-reads the project's resources from disk.
			return (depth, monitor) -> System.out.println("Refreshed project " + name);
		}
	};

	public static IWorkspace getWorkspace() {
		return () -> ROOT;
	}
}
