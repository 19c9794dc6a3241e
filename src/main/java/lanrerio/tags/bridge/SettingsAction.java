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
		var dbConfig = controller.config.getDatabaseConfig();
		var settingsChanged = new Callback<>(false);
		var restartNeeded = new Callback<>(false);

		List<Option> tags = List.of(
			StringOption.checkInitialized()
				.setLabelText(UiStrings.languageLabel)
				.setStringValue(languageLabel(controller.config.settings.language))
				.setStringApplyListener(var -> {
					controller.config.settings.language = languageFromLabel(var);
					settingsChanged.value = true;
				})
				.setValues(languageNames())
				.setMultiline(true),
			StringOption.checkInitialized()
				.setLabelText(UiStrings.itemPanelDateFormatLabel)
				.setStringValue(controller.config.settings.itemPanelDateFormat)
				.setStringApplyListener(var -> {
					controller.config.settings.itemPanelDateFormat = var;
					settingsChanged.value = true;
				})
				.setValues(DateFormats.presetPatterns())
				.setMultiline(true)
				.setStringChangeListener(var -> {
					if (!DateFormats.isValidPattern(var)) {
						throw new ValidationException(UiStrings.wrongDateFormatMessage);
					}
				}),
			StringOption.checkInitialized()
				.setLabelText(UiStrings.itemPropsDateFormatLabel)
				.setStringValue(controller.config.settings.itemPropsDateFormat)
				.setStringApplyListener(var -> controller.config.settings.itemPropsDateFormat = var)
				.setValues(DateFormats.presetPatterns())
				.setMultiline(true)
				.setStringChangeListener(var -> {
					if (!DateFormats.isValidPattern(var)) {
						throw new ValidationException(UiStrings.wrongDateFormatMessage);
					}
				}),
			BooleanOption.checkInitialized()
				.setLabel(UiStrings.openImagesInViewerLabel)
				.setValue(controller.config.settings.openImagesInViewer)
				.setApplyListener(var -> {
					controller.config.settings.openImagesInViewer = var;
				}),
			BooleanOption.checkInitialized()
				.setLabel(UiStrings.autoShowTagsLabel)
				.setValue(dbConfig.autoShowTags)
				.setApplyListener(var -> dbConfig.autoShowTags = var),

			BooleanOption.checkInitialized()
				.setLabel(UiStrings.detailedLogLabel)
				.setValue(controller.config.settings.detailedLog)
				.setApplyListener(var -> {
					controller.config.settings.detailedLog = var;
					restartNeeded.value = true;
				})
		);
		var group = new TagGroup();
		group.name = UiStrings.settingsMenuTitle;
		group.tags = tags;
		controller.dialogHost.accepts(group);
		if (!group.expanded) return;

		var anyChanged = false;
		for (var tag : tags) {
			if (tag.isChanged()) {
				tag.fireApply();
				anyChanged = true;
			}
		}
		if (anyChanged) {
			controller.config.saveSettings();
		}

		if (restartNeeded.value || settingsChanged.value) {
			var reply = controller.showMessage(
				UiStrings.settingsDialogTitle, ReplyKind.NO,
				UiStrings.restartNeededMessage,
				new String[]{UiStrings.laterButton, UiStrings.restartButton}, UiStrings.restartButton
			);
			if (reply == UiStrings.restartButton) {
				controller.setPaused(true);
			}
		} else if (settingsChanged.value) {
			// do nothing
		}
	}

	private List<String> languageNames() {
		return List.of("English", "Русский");
	}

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
