/*
 * Builds a settings dialog from six options, each showing a current registry value and holding an
 * apply listener that writes it back. Only after the user confirms do changed options apply. The
 * registry is then saved once if anything changed. A language, item panel date format or
 * detailed-log change offers a restart.
 */
package lanrerio.tags.bridge;

import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.BooleanOption;
import lanrerio.tags.DateFormats;
import lanrerio.tags.Language;
import lanrerio.tags.Option;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.StringOption;
import lanrerio.tags.ValidationException;
import lanrerio.tags.model.TagGroup;
import lanrerio.tags.strings.UiStrings;

class SettingsAction extends AbstractActionHandler {
	final AppRunner controller;

	SettingsAction(AppRunner controller) {
		this.controller = controller;
	}

	@Override
	public boolean isEnabled(ActionRequest rq) {
		return true;
	}

	@Override
	public void execute(ActionRequest rq) {
		// May be null when no database is open; the auto-show option then shows false and is
		// hidden.
		var dbConfig = controller.registry.getCurrentDatabase();
		// Mutable boxes let listeners report changes: language and item panel date format set
		// settingsChanged, detailed logging sets restartNeeded, and either one leads to the
		// restart prompt.
		var settingsChanged = new Callback<>(false);
		var restartNeeded = new Callback<>(false);

		List<Option<?>> tags = List.of(
			StringOption.create()
				.setLabelText(UiStrings.languageLabel)
				.setStringValue(languageLabel(controller.registry.common.uiLanguage))
				.setStringApplyListener(value -> {
					controller.registry.common.uiLanguage = languageFromLabel(value);
					settingsChanged.value = true;
				})
				.setValues(languageNames())
				.setMultiline(true),
			StringOption.create()
				.setLabelText(UiStrings.itemPanelDateFormatLabel)
				.setStringValue(controller.registry.common.itemPanelDateFormat)
				.setStringApplyListener(value -> {
					controller.registry.common.itemPanelDateFormat = value;
					settingsChanged.value = true;
				})
				.setValues(DateFormats.presetPatterns())
				.setMultiline(true)
				.setStringChangeListener(value -> {
					if (!DateFormats.isValidPattern(value)) {
						throw new ValidationException(UiStrings.wrongDateFormatMessage);
					}
				}),
			StringOption.create()
				.setLabelText(UiStrings.itemPropsDateFormatLabel)
				.setStringValue(controller.registry.common.itemPropertiesDateFormat)
				.setStringApplyListener(value -> controller.registry.common.itemPropertiesDateFormat = value)
				.setValues(DateFormats.presetPatterns())
				.setMultiline(true)
				.setStringChangeListener(value -> {
					if (!DateFormats.isValidPattern(value)) {
						throw new ValidationException(UiStrings.wrongDateFormatMessage);
					}
				}),
			BooleanOption.create()
				.setLabel(UiStrings.openImagesInViewerLabel)
				.setValue(controller.registry.common.openViewableItemsInViewer)
				.setApplyListener(value -> {
					controller.registry.common.openViewableItemsInViewer = value;
				}),
			BooleanOption.create()
				.setLabel(UiStrings.autoShowTagsLabel)
				.setValue(dbConfig != null && dbConfig.autoShowTagsMode)
				.setApplyListener(value -> dbConfig.autoShowTagsMode = value),

			BooleanOption.create()
				.setLabel(UiStrings.detailedLogLabel)
				.setValue(controller.registry.common.detailedLog)
				.setApplyListener(value -> {
					controller.registry.common.detailedLog = value;
					restartNeeded.value = true;
				})
		);
		// the "Show tags" mode is a setting of the open database
		tags.get(4).visible = dbConfig != null;
		var group = new TagGroup();
		group.name = UiStrings.settingsMenuTitle;
		group.tags = tags;
		controller.dialogHost.execute(group);
		// Cancelling discards every edit, because the apply listeners only fire below.
		if (!group.confirmed) return;

		var anyChanged = false;
		// Each changed option fires its listener, which may also set a restart flag; the registry
		// is saved once after the loop.
		for (var tag : tags) {
			if (tag.isChanged()) {
				tag.fireApply();
				anyChanged = true;
			}
		}
		if (anyChanged) {
			controller.registry.save();
		}

		if (restartNeeded.value || settingsChanged.value) {
			var reply = controller.showMessage(
				UiStrings.settingsDialogTitle, ReplyKind.NO,
				UiStrings.restartNeededMessage,
				new String[]{UiStrings.laterButton, UiStrings.restartButton}, UiStrings.restartButton
			);
			// Only the restart reply calls exit(true); otherwise the saved values take effect on a
			// later start.
			if (reply == UiStrings.restartButton) {
				controller.exit(true);
			}
		} else if (settingsChanged.value) {
			// do nothing
		}
	}

	private List<String> languageNames() {
		return List.of("English", "Русский");
	}

	/**
	 * Maps each Language to a label from languageNames; languageFromLabel is its inverse, and any
	 * other value throws IllegalArgumentException.
	 */
	private String languageLabel(Language value) {
		return switch (value) {
			case ENG -> "English";
			case RUS -> "Русский";
			default -> throw new IllegalArgumentException("Unexpected value: " + value);
		};
	}

	private Language languageFromLabel(String value) {
		return switch (value) {
			case "English" -> Language.ENG;
			case "Русский" -> Language.RUS;
			default -> throw new IllegalArgumentException("Unexpected value: " + value);
		};
	}
}
