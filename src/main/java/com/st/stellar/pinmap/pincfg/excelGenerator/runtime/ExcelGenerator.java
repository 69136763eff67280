/*
 * Builds an Excel (.xls) pin report from a parsed pin configuration, and also gives text summaries
 * of imported pinmap and register model files. doGenerate reloads the resource and acts only when
 * the context's cancel indicator marks an Excel request. In that case it resolves the output file
 * in the workspace, calls generateExcel, and then refreshes the owning project so the new file
 * appears. generateExcel writes a header row, then one row per pin setting of every module, then
 * one row per connected package pin of the included board, and saves the workbook with Apache POI.
 * The direction and valueOfCell dispatchers choose a _direction or _valueOfCell overload from the
 * runtime subtype of PinConfig.
 */
package com.st.stellar.pinmap.pincfg.excelGenerator.runtime;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.helpers.ResourceUtils;
import com.st.stellar.pinmap.pinCfg.Board;
import com.st.stellar.pinmap.pinCfg.Include;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pinCfg.PinSettings;
import com.st.stellar.pinmap.pinmapDsl.ConfigurablePin;
import com.st.stellar.pinmap.pinmapDsl.Family;
import com.st.stellar.pinmap.pinmapDsl.NotConnectedPin;
import com.st.stellar.pinmap.pinmapDsl.Pin;
import com.st.stellar.pinmap.pinmapDsl.PinConfig;
import com.st.stellar.pinmap.pinmapDsl.PinmapModel;
import com.st.stellar.pinmap.pinmapDsl.SpecialPin;
import com.st.stellar.pinmap.pinmapDsl.SystemFunctionPin;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFCreationHelper;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.generator.AbstractGenerator;
import org.eclipse.xtext.generator.IFileSystemAccess2;
import org.eclipse.xtext.generator.IGeneratorContext;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.InputOutput;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;
import org.spiritconsorsium.xml.spiritmodel.Spirit.AddressBlockType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.ComponentType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.DocumentRoot;
import org.spiritconsorsium.xml.spiritmodel.Spirit.MemoryMapType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.MemoryMapsType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.RegisterType;

@SuppressWarnings("all")
public class ExcelGenerator extends AbstractGenerator {
  /**
   * The injected helper is used by doGenerate for the output file name; generateExcel overwrites
   * this field with PinCfgHelper.instance before building rows.
   */
  @Inject
  private PinCfgHelper pinCfgHelper;
  
  /**
   * Gives the ResourceSet into which the incoming resource's URI is loaded again, so the model is
   * read there rather than taken from the Resource passed in.
   */
  @Inject
  private Provider<ResourceSet> resourceSetProvider;
  
  @Override
  public void doGenerate(final Resource r, final IFileSystemAccess2 fsa, final IGeneratorContext context) {
    final ResourceSet resourceSet = this.resourceSetProvider.get();
    // The true flag makes the set load the resource if it is not already present.
    final Resource resource = resourceSet.getResource(r.getURI(), true);
    // An empty resource means no model was parsed, so generation stops without any output.
    final boolean isMissing = IterableExtensions.head(resource.getContents()) == null;
    if (isMissing) {
      return;
    }
    final EObject rootObject = IterableExtensions.<EObject>head(resource.getContents());
    // The cast assumes the root element is a PinConfiguration; any other root type raises
    // ClassCastException.
    final PinConfiguration configuration = ((PinConfiguration) rootObject);
    // Excel output is produced only when run under the dedicated cancel indicator
    // Any indicator class whose name merely contains this text qualifies; ordinary builds return
    // here without writing anything.
    final boolean generateExcel = context.getCancelIndicator().getClass().getName().contains("GenerateExcelFileCancelIndicator");
    if (generateExcel) {
      final PinSettings pinSettings = configuration.getPinSetting();
      // Without a pin settings block there is nothing to tabulate, so no file is written.
      if ((pinSettings == null)) {
        return;
      }
      Board board = PinCfgHelper.getBoard(pinSettings.getIncludedBoard());
      // The board's package supplies the family here and the package pins later in generateExcel;
      // without it no file is written.
      if (board.getPackage() == null) {
        return;
      }
      EObject _eContainer = board.getPackage().eContainer();
      String familyName = ((Family) _eContainer).getName();
      // Every "x" in the family name is replaced by the settings name, for example family "ABx"
      // with settings "12" becomes "AB12".
      familyName = familyName.replaceAll("x", pinSettings.getName());
      final String fileName = this.pinCfgHelper.getGenerationFileName(pinSettings, "xls");
      // Maps the generated file name into the PinCfgCode output. The resulting platform URI is
      // then turned into a workspace IFile, whose raw file-system location is what POI writes to
      // through java.io.
      final URI excelFileUri = fsa.getURI(fileName, "PinCfgCode");
      final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
      final String platformString = excelFileUri.toPlatformString(true);
      final Path path = new Path(platformString);
      final IFile excelFile = root.getFile(path);
      final String error = this.generateExcel(excelFile.getRawLocation().toOSString(), pinSettings);
      // A non-null return carries the message of a FileNotFoundException caught in generateExcel.
      if ((error != null)) {
        throw new RuntimeException(error);
      }
      // The file was written outside the workspace API, so the project is refreshed for the
      // explorer to see it.
      ExcelGenerator.updateExplorer(configuration);
    }
  }
  
  /**
   * Summarises an imported pinmap: its URI, then its family count, then the summary of each nested
   * include. Because nested is a pinmapDsl.Include, the call resolves to the register-model
   * overload below. If the import cannot be resolved to a model, the text says the file cannot be
   * opened.
   */
  public static String toText(final Include imp) {
    final PinmapModel importedPinmap = ((PinmapModel) ResourceUtils.resourceToEObject(ResourceUtils.openImport(imp.eResource(), imp.getImportURI())));
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("Pinmap model file: ");
    String _importURI = imp.getImportURI();
    _builder.append(_importURI);
    _builder.append(":");
    _builder.newLineIfNotEmpty();
    {
      if ((importedPinmap == null)) {
        _builder.append("File cannot be opened.");
        _builder.newLine();
      } else {
        _builder.append("Number of families: ");
        int _size = importedPinmap.getFamilies().size();
        _builder.append(_size);
        _builder.newLineIfNotEmpty();
        EList<com.st.stellar.pinmap.pinmapDsl.Include> _includes = importedPinmap.getIncludes();
        for(final com.st.stellar.pinmap.pinmapDsl.Include nested : _includes) {
          String _text = ExcelGenerator.toText(nested);
          _builder.append(_text);
          _builder.newLineIfNotEmpty();
        }
      }
    }
    return _builder.toString();
  }
  
  /**
   * Collects the registers of every address block in every memory map of the component, in model
   * order. Contents that are not MemoryMapType are skipped by the filter.
   */
  public static List<RegisterType> registers(final DocumentRoot root) {
    final ArrayList<RegisterType> result = new ArrayList<RegisterType>();
    final ComponentType component = root.getComponent();
    final MemoryMapsType memoryMaps = component.getMemoryMaps();
    for (final MemoryMapType mmap : Iterables.filter(memoryMaps.eContents(), MemoryMapType.class)) {
      EList<AddressBlockType> _addressBlock = mmap.getAddressBlock();
      for (final AddressBlockType ab : _addressBlock) {
        result.addAll(ab.getRegister());
      }
    }
    return result;
  }
  
  /**
   * Uses the same layout as the pinmap summary, but for a register-description import, and reports
   * how many registers registers() finds in it.
   */
  public static String toText(final com.st.stellar.pinmap.pinmapDsl.Include imp) {
    final DocumentRoot importedRegister = ((DocumentRoot) ResourceUtils.resourceToEObject(ResourceUtils.openImport(imp.eResource(), imp.getImportURI())));
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("Register model file: ");
    String _importURI = imp.getImportURI();
    _builder.append(_importURI);
    _builder.append(":");
    _builder.newLineIfNotEmpty();
    {
      if ((importedRegister == null)) {
        _builder.append("File cannot be opened.");
        _builder.newLine();
      } else {
        _builder.append("Number of registers: ");
        int _size = ExcelGenerator.registers(importedRegister).size();
        _builder.append(_size);
        _builder.newLineIfNotEmpty();
      }
    }
    return _builder.toString();
  }
  
  /**
   * The ten labels fix the column order; the array length also bounds the cell loops and the
   * column autosizing below.
   */
  private final String[] columns = { "#", "PAD", "Pin identifier", "Active", "Function direction", "FunctionName", "Peripheral", "Function alternate", "Pin IO advanced settings", "Pin MUX advanced settings" };

  /**
   * Returns null when the workbook is saved, or the exception message when the output file cannot
   * be opened.
   */
  public String generateExcel(final String filename, final PinSettings settings) {
    String _xblockexpression = null;
    {
      String result = null;
      this.pinCfgHelper = PinCfgHelper.instance;
      final HSSFWorkbook workbook = new HSSFWorkbook();
      final HSSFCreationHelper createHelper = workbook.getCreationHelper();
      final HSSFSheet sheet = workbook.createSheet("PinConfiguration");
      final HSSFFont headerFont = workbook.createFont();
      headerFont.setFontHeightInPoints((short) 14);
      headerFont.setColor(IndexedColors.RED.getIndex());
      final HSSFCellStyle headerCellStyle = workbook.createCellStyle();
      headerCellStyle.setFont(headerFont);
      // Row 0 holds the header, so data rows start at index 1.
      final HSSFRow headerRow = sheet.createRow(0);
      for (int i = 0; (i < this.columns.length); i++) {
        {
          final HSSFCell cell = headerRow.createCell(i);
          cell.setCellValue(this.columns[i]);
          cell.setCellStyle(headerCellStyle);
        }
      }
      final HSSFCellStyle dateCellStyle = workbook.createCellStyle();
      DataFormat _createDataFormat = createHelper.createDataFormat();
      short _format = _createDataFormat.getFormat("dd-MM-yyyy");
      dateCellStyle.setDataFormat(_format);
      // A single counter is shared by both passes: configured pins take rows first, and package
      // pins continue after them.
      int rowNb = 1;
      EList<com.st.stellar.pinmap.pinCfg.Module> _allModules = PinCfgHelper.getAllModules(settings);
      for (final com.st.stellar.pinmap.pinCfg.Module mod : _allModules) {
        EList<PinSetting> _pins = mod.getPins();
        for (final PinSetting ps : _pins) {
          {
            // Post-increment means the first pin setting lands on row 1, the next on row 2, and so
            // on.
            final HSSFRow row = sheet.createRow(rowNb++);
            // Column 0 gets the package pin resolved for this setting, while column 2 gets the
            // setting's own name.
            final Pin pin = PinCfgHelper.getPinForConfiguration(ps);
            for (int i = 0; (i < this.columns.length); i++) {
              {
                HSSFCell _createCell = row.createCell(0);
                String _name = pin.getName();
                _createCell.setCellValue(_name);
                HSSFCell _createCell_1 = row.createCell(1);
                String _label = ps.getPad().getLabel();
                _createCell_1.setCellValue(_label);
                HSSFCell _createCell_2 = row.createCell(2);
                String _name_1 = ps.getName();
                _createCell_2.setCellValue(_name_1);
                HSSFCell _createCell_3 = row.createCell(3);
                // Configured pins are marked "true" in Active; package-pin rows use "NONE" in the
                // same column.
                _createCell_3.setCellValue("true");
                HSSFCell _createCell_4 = row.createCell(4);
                String _name_2 = ps.getConfig().getDirection().getName();
                _createCell_4.setCellValue(_name_2);
                HSSFCell _createCell_5 = row.createCell(5);
                String _functionName = this.pinCfgHelper.getFunctionName(ps);
                _createCell_5.setCellValue(_functionName);
                String peripheral = this.pinCfgHelper.getAssociatedPeripheral(ps);
                HSSFCell _createCell_6 = row.createCell(6);
                _createCell_6.setCellValue(peripheral);
                HSSFCell _createCell_7 = row.createCell(7);
                // The "Function alternate" column receives the same function name as the
                // FunctionName column.
                String _functionName_1 = this.pinCfgHelper.getFunctionName(ps);
                _createCell_7.setCellValue(_functionName_1);
                HSSFCell _createCell_8 = row.createCell(8);
                String _iODetails = this.pinCfgHelper.getIODetails(ps);
                _createCell_8.setCellValue(_iODetails);
                HSSFCell _createCell_9 = row.createCell(9);
                String _mUXDetails = this.pinCfgHelper.getMUXDetails(ps);
                _createCell_9.setCellValue(_mUXDetails);
              }
            }
          }
        }
      }
      // The second pass covers every pin of the board's package, whether or not it was configured
      // above, so a configured pin can appear in both sections.
      final Board incBoard = PinCfgHelper.getBoard(settings.getIncludedBoard());
      EList<Pin> _pins_1 = incBoard.getPackage().getPins();
      for (final Pin packagePin : _pins_1) {
        {
          // Only the first configuration of each pin is examined; get(0) throws if a pin has none.
          final PinConfig cpin = packagePin.getPinConfigurations().get(0);
          // Not-connected pins get no row, so rowNb advances only for rows actually written.
          if (!(cpin instanceof NotConnectedPin)) {
            final HSSFRow row = sheet.createRow(rowNb++);
            for (int i = 0; (i < this.columns.length); i++) {
              {
                HSSFCell _createCell = row.createCell(0);
                String _name = packagePin.getName();
                _createCell.setCellValue(_name);
                // The PAD column holds the referenced name for configurable pins and stays blank
                // for system-function and special pins. The Pin identifier column is never set
                // here.
                if ((cpin instanceof ConfigurablePin)) {
                  HSSFCell _createCell_1 = row.createCell(1);
                  String _name_1 = ((ConfigurablePin)cpin).getRef().getName();
                  _createCell_1.setCellValue(_name_1);
                } else {
                  HSSFCell _createCell_2 = row.createCell(1);
                  _createCell_2.setCellValue("");
                }
                HSSFCell _createCell_3 = row.createCell(3);
                _createCell_3.setCellValue("NONE");
                HSSFCell _createCell_4 = row.createCell(4);
                // For example, a ConfigurablePin yields an empty direction, while a SpecialPin
                // yields its declared direction name.
                String _direction = this.direction(cpin);
                _createCell_4.setCellValue(_direction);
                HSSFCell _createCell_5 = row.createCell(5);
                String _valueOfCell = this.valueOfCell(cpin);
                _createCell_5.setCellValue(_valueOfCell);
              }
            }
          }
        }
      }
      // Autosizing runs after all rows exist, so each width fits the longest content in its
      // column.
      for (int i = 0; (i < this.columns.length); i++) {
        sheet.autoSizeColumn(i);
      }
      try {
        final File file = new File(filename);
        final FileOutputStream fileOut = new FileOutputStream(file);
        try {
          workbook.write(fileOut);
          fileOut.close();
        } finally {
          this.closeStream(fileOut);
        }
      } catch (final Throwable _t) {
        // A FileNotFoundException, for example from a missing folder or a locked file, becomes the
        // return value; println both prints the message and returns it.
        if (_t instanceof FileNotFoundException) {
          final FileNotFoundException e = (FileNotFoundException)_t;
          result = InputOutput.<String>println(e.getMessage());
        } else {
          // Any other throwable is rethrown unchecked.
          throw Exceptions.sneakyThrow(_t);
        }
      } finally {
        // The workbook is closed whether or not the write succeeded.
        this.closeStream(workbook);
      }
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  /**
   * A configurable pin carries no direction of its own in this model, so its direction cell stays
   * empty.
   */
  protected String _direction(final ConfigurablePin config) {
    return "";
  }
  
  protected String _direction(final SystemFunctionPin config) {
    return config.getDirection().getName();
  }
  
  protected String _direction(final SpecialPin config) {
    return config.getDirection().getName();
  }
  
  /**
   * generateExcel skips not-connected pins, so this marker only appears when another caller passes
   * one.
   */
  protected String _direction(final NotConnectedPin config) {
    return "NotConnectedPin";
  }
  
  protected String _valueOfCell(final ConfigurablePin config) {
    return config.getRef().getName();
  }
  
  protected String _valueOfCell(final SystemFunctionPin config) {
    return config.getRef().getName();
  }
  
  protected String _valueOfCell(final SpecialPin config) {
    return config.getRef().getName();
  }
  
  protected String _valueOfCell(final NotConnectedPin config) {
    return "NotConnectedPin";
  }
  
  /**
   * Closes the stream without failing: a null stream is skipped, an IOException is swallowed, and
   * any other throwable is rethrown unchecked.
   */
  public void closeStream(final Closeable stream) {
    if ((stream != null)) {
      try {
        stream.close();
      } catch (final Throwable _t) {
        if (_t instanceof IOException) {
        } else {
          throw Exceptions.sneakyThrow(_t);
        }
      }
    }
  }
  
  /**
   * The project name is the second URI segment. For platform:/resource/Proj/a.pincfg the segments
   * are resource, Proj and a.pincfg, giving Proj. The workspace returns a handle even if no such
   * project exists.
   */
  public static IProject getProject(final EObject model) {
    IProject project = null;
    final URI uri = model.eResource().getURI();
    boolean _isFile = uri.isFile();
    boolean _not = (!_isFile);
    if (_not) {
      project = null;
    }
    final String projectName = uri.segmentsList().get(1).toString();
    IProject _project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    project = _project;
    return project;
  }
  
  /**
   * Refreshes the project at infinite depth; a CoreException is printed rather than propagated, so
   * a failed refresh does not fail generation.
   */
  public static void updateExplorer(final EObject model) {
    final IProject project = ExcelGenerator.getProject(model);
    if ((project != null)) {
      try {
        final NullProgressMonitor monitor = new NullProgressMonitor();
        project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
      } catch (final Throwable _t) {
        if (_t instanceof CoreException) {
          final CoreException e = (CoreException)_t;
          e.printStackTrace();
        } else {
          throw Exceptions.sneakyThrow(_t);
        }
      }
    }
  }
  
  /**
   * Tests ConfigurablePin, NotConnectedPin, SpecialPin and SystemFunctionPin in that order. A null
   * argument or any other subtype matches none and raises IllegalArgumentException.
   */
  @XbaseGenerated
  public String direction(final PinConfig config) {
    if (config instanceof ConfigurablePin) {
      return _direction((ConfigurablePin)config);
    } else if (config instanceof NotConnectedPin) {
      return _direction((NotConnectedPin)config);
    } else if (config instanceof SpecialPin) {
      return _direction((SpecialPin)config);
    } else if (config instanceof SystemFunctionPin) {
      return _direction((SystemFunctionPin)config);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(config).toString());
    }
  }
  
  /**
   * Uses the same dispatch order and failure rule as direction, selecting the matching
   * _valueOfCell overload.
   */
  @XbaseGenerated
  public String valueOfCell(final PinConfig config) {
    if (config instanceof ConfigurablePin) {
      return _valueOfCell((ConfigurablePin)config);
    } else if (config instanceof NotConnectedPin) {
      return _valueOfCell((NotConnectedPin)config);
    } else if (config instanceof SpecialPin) {
      return _valueOfCell((SpecialPin)config);
    } else if (config instanceof SystemFunctionPin) {
      return _valueOfCell((SystemFunctionPin)config);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(config).toString());
    }
  }
}
