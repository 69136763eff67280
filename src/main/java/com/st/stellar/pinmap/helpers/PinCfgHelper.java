/*
 * Gives the Excel export the values it reads off one pin setting: the board named by the settings'
 * include, the package pin whose configuration points at the setting's pad, the chosen function's
 * name and peripheral, and the IO and MUX settings as text. Includes are loaded through
 * ResourceUtils, so an include that cannot be opened gives a null board rather than an exception.
 * The board and pin lookups are static. The per-setting text getters are instance methods reached
 * through the shared instance, and no call keeps state for a later one.
 */
package com.st.stellar.pinmap.helpers;

import com.st.stellar.pinmap.pinCfg.Board;
import com.st.stellar.pinmap.pinCfg.Include;
import com.st.stellar.pinmap.pinCfg.Module;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pinCfg.PinSettings;
import com.st.stellar.pinmap.pinCfg.Setting;
import com.st.stellar.pinmap.pinmapDsl.ConfigurablePin;
import com.st.stellar.pinmap.pinmapDsl.Function;
import com.st.stellar.pinmap.pinmapDsl.Pin;
import com.st.stellar.pinmap.pinmapDsl.PinConfig;
import java.util.stream.Collectors;
import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Reads what the Excel export needs from a pin configuration and the files it includes.
 */
public class PinCfgHelper {

	/**
	 * Shared instance for the non-static getters; the class has no other field, so one instance
	 * serves every caller.
	 */
	public static final PinCfgHelper instance = new PinCfgHelper();

	/**
	 * The board of the .pincfg file that the include names, or null when that file cannot be loaded.
	 */
	public static Board getBoard(Include includedBoard) {
		PinConfiguration boardFile = (PinConfiguration) ResourceUtils.resourceToEObject(
				ResourceUtils.openImport(includedBoard.eResource(), includedBoard.getImportURI()));
		// A null resource from openImport, or one with no contents, turns into a null board here
		// instead of a ClassCastException or NullPointerException.
		return boardFile == null ? null : boardFile.getBoard();
	}

	/**
	 * This is the model's own EMF list, so adding to or removing from it changes the settings
	 * themselves.
	 */
	public static EList<Module> getAllModules(PinSettings settings) {
		return settings.getModules();
	}

	/**
	 * The pin of the board's package that is configurable to the pad of the setting, or null.
	 */
	public static Pin getPinForConfiguration(PinSetting pinSetting) {
		PinSettings settings = EcoreUtil2.getContainerOfType(pinSetting, PinSettings.class);
		// Needs the setting to sit inside a PinSettings whose included board loads and has a
		// package, since both are dereferenced in this line; pins are searched in package order
		// and the first match wins.
		for (Pin pin : getBoard(settings.getIncludedBoard()).getPackage().getPins()) {
			for (PinConfig config : pin.getPinConfigurations()) {
				// == compares object identity, so the pin config's ref and the setting's pad must
				// be the same loaded object; getBoard loads the board into the settings' own
				// resource set, which lets both references reach one object.
				if (config instanceof ConfigurablePin && ((ConfigurablePin) config).getRef() == pinSetting.getPad()) {
					return pin;
				}
			}
		}
		return null;
	}

	public String getGenerationFileName(PinSettings settings, String extension) {
		// For settings named "demo" and extension "xls" this gives "demo.xls".
		return settings.getName() + "." + extension;
	}

	public String getFunctionName(PinSetting pinSetting) {
		return pinSetting.getConfig().getFunction();
	}

	/**
	 * The peripheral of the pad's function that the setting chooses, or "" when the pad has none of
	 * that name.
	 */
	public String getAssociatedPeripheral(PinSetting pinSetting) {
		for (Function function : pinSetting.getPad().getFunctions()) {
			// Case-sensitive match on the name from getFunctionName; the first function of that
			// name on the pad decides the peripheral.
			if (function.getName().equals(getFunctionName(pinSetting))) {
				return function.getPeripheral();
			}
		}
		return "";
	}

	public String getIODetails(PinSetting pinSetting) {
		return toText(pinSetting.getConfig().getIo());
	}

	public String getMUXDetails(PinSetting pinSetting) {
		return toText(pinSetting.getConfig().getMux());
	}

	private static String toText(EList<Setting> settings) {
		// Keeps the list order: settings pull=none and speed=fast give "pull=none, speed=fast",
		// and an empty list gives "".
		return settings.stream().map(s -> s.getName() + "=" + s.getValue()).collect(Collectors.joining(", "));
	}
}
