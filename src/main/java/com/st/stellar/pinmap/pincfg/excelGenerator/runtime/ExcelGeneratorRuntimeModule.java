package com.st.stellar.pinmap.pincfg.excelGenerator.runtime;

import org.eclipse.xtext.generator.IGenerator2;
import org.eclipse.xtext.generator.IOutputConfigurationProvider;
import org.eclipse.xtext.service.AbstractGenericModule;

/**
 * Guice module that makes ExcelGenerator the IGenerator2 used by this runtime, writing into the
 * PinCfgCode output.
 */
public class ExcelGeneratorRuntimeModule extends AbstractGenericModule {
	
	public Class<? extends IGenerator2> bindIGenerator2() {
		return ExcelGenerator.class;
	}

	public Class<? extends IOutputConfigurationProvider> bindIOutputConfigurationProvider() {
		return PinCfgOutputConfigurationProvider.class;
	}
}
