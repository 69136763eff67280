/*
 * Loads the files that include statements name into the including resource's own resource set and
 * reaches their root object. Both methods give null instead of throwing, so a caller can chain
 * them and test for null once.
 */
package com.st.stellar.pinmap.helpers;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Opens the files that includes name.
 */
public class ResourceUtils {

	/**
	 * The file named by importURI, resolved against the including resource and loaded in its resource
	 * set; null when it cannot be loaded.
	 */
	public static Resource openImport(Resource context, String importURI) {
		URI uri = URI.createURI(importURI);
		if (uri.isRelative()) {
			// A relative name such as "family.pinmap" is taken from the folder of the including
			// file.
			uri = uri.resolve(context.getURI());
		}
		try {
			return context.getResourceSet().getResource(uri, true);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The root object of the resource, or null when there is none.
	 */
	public static EObject resourceToEObject(Resource resource) {
		if (resource == null || resource.getContents().isEmpty()) {
			return null;
		}
		return resource.getContents().get(0);
	}
}
