/*
 * Stand-in for the Eclipse IDE's "generate Excel file" action, which needs a running Eclipse
 * platform: it maps the folder of a .pincfg file as the workspace project and runs the generator
 * bound for the PinCfg language on that file, as the action does.
 */
package com.st.stellar.pinmap.pincfg.excelGenerator.runtime;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.st.stellar.pinmap.PinCfgRuntimeModule;
import com.st.stellar.pinmap.PinCfgStandaloneSetup;
import java.io.File;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.generator.GeneratorContext;
import org.eclipse.xtext.generator.GeneratorDelegate;
import org.eclipse.xtext.generator.IOutputConfigurationProvider;
import org.eclipse.xtext.generator.OutputConfiguration;
import org.eclipse.xtext.generator.URIBasedFileSystemAccess;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.util.Modules2;

public class GenerateExcelFileAction {

	/** Usage: GenerateExcelFileAction path/to/settings.pincfg */
	public static void main(String[] args) {
		run(new File(args[0]), new GenerateExcelFileCancelIndicator());
	}

	/**
	 * Loads the .pincfg file as the IDE does and runs the generator on it under the given cancel
	 * indicator (the IDE's builder passes its own); returns the loaded resource.
	 */
	public static Resource run(File pincfg, CancelIndicator cancelIndicator) {
		File file = pincfg.getAbsoluteFile();
		File projectFolder = file.getParentFile();
		String project = projectFolder.getName();
		EcorePlugin.getPlatformResourceMap().put(project, URI.createFileURI(projectFolder.getPath() + "/"));

		Injector injector = new PinCfgStandaloneSetup() {
			@Override
			public Injector createInjector() {
				return Guice.createInjector(Modules2.mixin(new PinCfgRuntimeModule(), new ExcelGeneratorRuntimeModule()));
			}
		}.createInjectorAndDoEMFRegistration();

		Resource resource = injector.getInstance(XtextResourceSet.class)
				.getResource(URI.createPlatformResourceURI(project + "/" + file.getName(), true), true);
		URIBasedFileSystemAccess fsa = new URIBasedFileSystemAccess();
		fsa.setBaseDir(URI.createPlatformResourceURI(project + "/", true));
		for (OutputConfiguration output : injector.getInstance(IOutputConfigurationProvider.class).getOutputConfigurations()) {
			fsa.getOutputConfigurations().put(output.getName(), output);
			if (output.isCreateOutputDirectory()) {
				new File(projectFolder, output.getOutputDirectory()).mkdirs();
			}
		}
		GeneratorContext context = new GeneratorContext();
		context.setCancelIndicator(cancelIndicator);
		injector.getInstance(GeneratorDelegate.class).generate(resource, fsa, context);
		return resource;
	}
}
