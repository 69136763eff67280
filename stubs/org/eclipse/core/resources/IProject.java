/*
 * Stand-in for the Eclipse IDE (org.eclipse.core.resources), which needs a running Eclipse platform:
 * only the members that ExcelGenerator calls.
 */
package org.eclipse.core.resources;

/**
 * Unlike Eclipse's IProject, this one has no members beyond IResource's refreshLocal.
 */
public interface IProject extends IResource {
}
