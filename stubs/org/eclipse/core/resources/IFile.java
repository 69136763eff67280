/*
 * Stand-in for the Eclipse IDE (org.eclipse.core.resources), which needs a running Eclipse platform:
 * only the members that ExcelGenerator calls.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

/**
 * Unlike Eclipse's IFile, this one does not extend IResource.
 */
public interface IFile {

	/** The file's location on disk, or null when its project is not mapped. */
	IPath getRawLocation();
}
