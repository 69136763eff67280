/*
 * Runs the Excel export end to end on the files of the "sample" folder, copied into a fresh
 * temporary project for each test. Most tests go through the GenerateExcelFileAction stub, which
 * loads settings.pincfg and runs the generator, then read src-gen/demo.xls back with POI. The rest
 * call ExcelGenerator directly on the loaded model to check the include summaries, the register
 * list, the result of generateExcel and how the small helpers handle null input.
 */
package com.st.stellar.pinmap.pincfg.excelGenerator.runtime;

import static org.junit.jupiter.api.Assertions.*;

import com.st.stellar.pinmap.helpers.ResourceUtils;
import com.st.stellar.pinmap.pinCfg.PinCfgFactory;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinmapDsl.PinmapDslFactory;
import com.st.stellar.pinmap.pinmapDsl.PinmapModel;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.util.CancelIndicator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spiritconsorsium.xml.spiritmodel.Spirit.DocumentRoot;
import org.spiritconsorsium.xml.spiritmodel.Spirit.RegisterType;

class ExcelGeneratorTest {

	/**
	 * JUnit gives each test its own empty folder, so no workbook is left over from an earlier
	 * test.
	 */
	@TempDir
	Path project;

	private File sample(String settings) throws IOException {
		// "sample" is resolved against the working directory, so the tests must run from the
		// project root; each test copies it only once, as Files.copy fails when a target already
		// exists.
		for (File file : new File("sample").listFiles()) {
			Files.copy(file.toPath(), project.resolve(file.getName()));
		}
		return project.resolve(settings).toFile();
	}

	private File workbook() {
		// Assumes that the sample settings are named demo and that the output folder is the
		// provider's ./src-gen.
		return project.resolve("src-gen/demo.xls").toFile();
	}

	@Test
	void exportWritesConfiguredPinsThenConnectedPackagePins() throws IOException {
		// main runs under GenerateExcelFileCancelIndicator, the only indicator under which the
		// workbook is written.
		GenerateExcelFileAction.main(new String[] { sample("settings.pincfg").getPath() });
		List<String> rows = new ArrayList<>();
		try (HSSFWorkbook book = new HSSFWorkbook(Files.newInputStream(workbook().toPath()))) {
			for (Row row : book.getSheet("PinConfiguration")) {
				List<String> cells = new ArrayList<>();
				// getLastCellNum is one past the last cell's index; an absent cell prints as "-"
				// and an empty one as "", so "P4||-|NONE|in|RESET" has an empty PAD cell and no
				// cell at index 2.
				for (int i = 0; i < row.getLastCellNum(); i++) {
					cells.add(row.getCell(i) == null ? "-" : row.getCell(i).getStringCellValue());
				}
				rows.add(String.join("|", cells));
			}
		}
		// Expected layout: a header, one row per pin setting, then one row per pin of the board's
		// package, including pins that no setting uses (P4, P5); an empty MUX list leaves a
		// trailing "" (P2) and an empty IO list leaves "||" (P3).
		assertEquals(List.of(
				"#|PAD|Pin identifier|Active|Function direction|FunctionName|Peripheral|Function alternate|Pin IO advanced settings|Pin MUX advanced settings",
				"P1|Port A 0|TX|true|out|UART0_TX|UART0|UART0_TX|pull=none, speed=fast|alt=1",
				"P2|Port A 1|RX|true|in|UART0_RX|UART0|UART0_RX|pull=up|",
				"P3|Port B 0|CLK|true|out|SPI0_CLK|SPI0|SPI0_CLK||alt=2",
				"P1|PA0|-|NONE||PA0",
				"P2|PA1|-|NONE||PA1",
				"P3|PB0|-|NONE||PB0",
				"P4||-|NONE|in|RESET",
				"P5||-|NONE|inout|VDD"), rows);
	}

	@Test
	void ordinaryBuildWritesNothingAndAMissingFolderIsReported() throws IOException {
		// NullImpl stands for an ordinary build, under which the generator must not write.
		Resource resource = GenerateExcelFileAction.run(sample("settings.pincfg"), CancelIndicator.NullImpl);
		assertFalse(workbook().exists());
		PinConfiguration configuration = (PinConfiguration) resource.getContents().get(0);
		String missing = project.resolve("missing/demo.xls").toString();
		// The test reads a non-null result as the report that the target folder is missing, and
		// null as a written workbook.
		assertNotNull(new ExcelGenerator().generateExcel(missing, configuration.getPinSetting()));
		assertNull(new ExcelGenerator().generateExcel(project.resolve("demo.xls").toString(), configuration.getPinSetting()));
	}

	@Test
	void boardWithoutPackageWritesNothing() throws IOException {
		File settings = sample("settings.pincfg");
		// Replaces the sample board with one that has no package; the export must then produce no
		// workbook.
		Files.writeString(project.resolve("board.pincfg"), "include \"family.pinmap\"\nboard DemoBoard\n");
		GenerateExcelFileAction.main(new String[] { settings.getPath() });
		assertFalse(workbook().exists());
	}

	@Test
	void includeSummariesCountFamiliesAndRegisters() throws IOException {
		PinConfiguration configuration = (PinConfiguration) GenerateExcelFileAction
				.run(sample("settings.pincfg"), CancelIndicator.NullImpl).getContents().get(0);
		// Expected summary: the pinmap file and its family count, then the register file it
		// includes and its register count, each part ending in a newline.
		assertEquals("Pinmap model file: family.pinmap:\nNumber of families: 1\nRegister model file: registers.xml:\nNumber of registers: 5\n",
				ExcelGenerator.toText(configuration.getIncludes().get(0)));

		com.st.stellar.pinmap.pinCfg.Include missingPinmap = PinCfgFactory.eINSTANCE.createInclude();
		missingPinmap.setImportURI("missing.pinmap");
		// Attaching the include to the loaded configuration gives it a resource to resolve
		// "missing.pinmap" against.
		configuration.getIncludes().add(missingPinmap);
		assertEquals("Pinmap model file: missing.pinmap:\nFile cannot be opened.\n", ExcelGenerator.toText(missingPinmap));
		PinmapModel pinmap = (PinmapModel) ResourceUtils.resourceToEObject(ResourceUtils.openImport(configuration.eResource(), "family.pinmap"));
		com.st.stellar.pinmap.pinmapDsl.Include brokenRegisters = PinmapDslFactory.eINSTANCE.createInclude();
		brokenRegisters.setImportURI("broken.xml");
		pinmap.getIncludes().add(brokenRegisters);
		// A truncated XML file exists but cannot be parsed, and it must give the same message as a
		// file that does not exist.
		Files.writeString(project.resolve("broken.xml"), "<spirit:component");
		assertEquals("Register model file: broken.xml:\nFile cannot be opened.\n", ExcelGenerator.toText(brokenRegisters));

		DocumentRoot registers = (DocumentRoot) ResourceUtils.resourceToEObject(ResourceUtils.openImport(pinmap.eResource(), "registers.xml"));
		// registers must give every RegisterType in the register model, in the same order as
		// eAllOfType.
		assertEquals(EcoreUtil2.eAllOfType(registers, RegisterType.class), ExcelGenerator.registers(registers));
	}

	@Test
	void smallCallsRejectNullAndSwallowCloseFailures() {
		ExcelGenerator generator = new ExcelGenerator();
		// Both calls must reject null with IllegalArgumentException rather than fail later.
		assertThrows(IllegalArgumentException.class, () -> generator.direction(null));
		assertThrows(IllegalArgumentException.class, () -> generator.valueOfCell(null));
		// Passes only if closeStream accepts null and swallows the IOException thrown by close.
		generator.closeStream(null);
		generator.closeStream((Closeable) () -> {
			throw new IOException("closed twice");
		});
	}
}
