/*
 * Never reports a cancel, so a run under it is never cut short; its type alone sets such a run
 * apart from one under the builder's indicator.
 */
package com.st.stellar.pinmap.pincfg.excelGenerator.runtime;

import org.eclipse.xtext.util.CancelIndicator;

/**
 * The cancel indicator of the "generate Excel file" action: only a run under it makes
 * {@link ExcelGenerator} write the workbook.
 */
public class GenerateExcelFileCancelIndicator implements CancelIndicator {

	@Override
	public boolean isCanceled() {
		return false;
	}
}
