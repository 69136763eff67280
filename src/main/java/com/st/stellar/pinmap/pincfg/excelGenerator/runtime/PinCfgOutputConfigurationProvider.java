/*
 * Declares a single Xtext output named PinCfgCode, rooted at ./src-gen relative to the project and
 * created when missing. The file system access finds outputs by name, so the generator must write
 * under this same constant, and workbooks end up in src-gen.
 */
package com.st.stellar.pinmap.pincfg.excelGenerator.runtime;

import java.util.Set;
import org.eclipse.xtext.generator.IOutputConfigurationProvider;
import org.eclipse.xtext.generator.OutputConfiguration;

/**
 * The "PinCfgCode" output, the project folder that ExcelGenerator writes its workbooks into.
 */
public class PinCfgOutputConfigurationProvider implements IOutputConfigurationProvider {

	public static final String PIN_CFG_CODE = "PinCfgCode";

	@Override
	public Set<OutputConfiguration> getOutputConfigurations() {
		OutputConfiguration output = new OutputConfiguration(PIN_CFG_CODE);
		output.setDescription("Pin configuration workbooks");
		output.setOutputDirectory("./src-gen");
		output.setCreateOutputDirectory(true);
		return Set.of(output);
	}
}
