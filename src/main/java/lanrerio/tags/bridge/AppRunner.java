package lanrerio.tags.bridge;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import lanrerio.paths.AppLocator;
import lanrerio.paths.AppPaths;
import lanrerio.paths.FileOps;
import lanrerio.tags.AppConstants;
import lanrerio.tags.DatabaseRegistry;
import lanrerio.tags.DevFlags;
import lanrerio.tags.ItemData;
import lanrerio.tags.Language;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.TagFlags;
import lanrerio.tags.TagLabels;
import lanrerio.tags.TitledEntry;
import lanrerio.tags.ViewSettings;
import lanrerio.tags.items.KeyTag;
import lanrerio.tags.items.LabelTag;
import lanrerio.tags.items.OffsetTag;
import lanrerio.tags.items.PathTag;
import lanrerio.tags.items.ProbeTag;
import lanrerio.tags.items.BlankTag;
import lanrerio.tags.messages.HeartbeatMessage;
import lanrerio.tags.messages.HeartbeatReply;
import lanrerio.tags.messages.SendLogMessage;
import lanrerio.tags.messages.Version;
import lanrerio.tags.model.DetailTag;
import lanrerio.tags.model.FlagOnlyTag;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.strings.UiStringsRus;
import lanrerio.tags.ui.DialogHost;
import lanrerio.util.Callback;
import lanrerio.util.FileOpener;
import lanrerio.util.Platform;
import lanrerio.util.Utils;

public class AppRunner {
    Logger logger = Logger.getLogger("lanrerio.tags");
    DialogHost dialogHost;
    private CoreTags coreTags;
    Credentials versionInfo;
    DatabaseRegistry registry;
    private List<List<TitledEntry>> tagGroups;
    private List<ItemData> itemIcons;
    TagService services;
    private ServerConnector serverConnector;
    private Path logPath;
    private volatile boolean busy = false;
    private boolean restart = false;
    private final int dayMillis = 24 * 60 * 60 * 1000;
    boolean hasNewerVersion = false;
    long lastHeartbeat;

    public void bindEvents(TagController controller) {
        dialogHost = controller.getDialogHost();
        coreTags = controller.getCoreTags();
        controller.registerHandler(OffsetTag.className, new SettingsAction(this));
        controller.registerHandler(PathTag.className, new SignInAction(this));
        controller.registerHandler(BlankTag.className, new OpenLinkAction(this));
        controller.registerHandler(LabelTag.className, new DisconnectAction(this));
        controller.registerHandler(ProbeTag.className, new SubscriptionInfoAction(this));
        controller.registerHandler(KeyTag.className, new AboutAction(this));
    }

    public int run(String[] args) {
        try {
            setup(args);
            startSession();
            try {
                runEventLoop();
                destroySession(false);
                return restart ? 2 : 0;
            } catch (Exception e1) {
                boolean restart = handleRuntimeError(e1);
                destroySession(true);
                int code = 1;
                if (restart) {
                    code |= 2;
                }
                return code;
            }
        } catch (LicenseException license) {
            dialogHost.refresh();
            return 1;
        } catch (Exception e1) {
            handleFatalError(e1);
            return 1;
        }
    }

    private void setup(String[] args) {
        parseArgs(args);
        initDirectory();
        checkHomeFolder();
        setupLogger(false);
        loadResourceVersions();
        registry = createConfig();
        applyFlags();
        if (TagFlags.getDetailedLog()) {
            setupLogger(true);
        }
        bindResourceClass();
        tagGroups = loadTagGroups();
        itemIcons = loadItemIcons();
        logEnvironment();
        if (Platform.isMac()) {
            setMacAboutName();
        }
        initServices();
        initUi();
        dialogHost.open();
        if (!TagFlags.getDisableHeartbeats()) {
            startHeartbeat();
        }
    }

    private void parseArgs(String[] args) {
        Map<String, String> v = Utils.toMap(args);
        for (String key : v.keySet()) {
            if (!key.equals("mode")) {
                throw new RuntimeException("Wrong arg: " + key);
            }
        }

        String mode = v.get("mode");
        if (mode != null) {
            if (!mode.equals("dev")) {
                throw new RuntimeException("Wrong mode: " + mode);
            }
            AppConstants.setDataDirName(".tags4info_dev");
        }
    }

    private void initDirectory() {
        AppPaths.setRootDir(lanrerio.tags.AppPaths.appDataDir());
    }

    private void checkHomeFolder() {
        Path path = lanrerio.tags.AppPaths.appDataDir();
        if (!FileOps.exists(path)) {
            FileOps.createDirectories(path);
            if (Platform.isWindows()) {
                try {
                    FileOps.hideFile(path);
                } catch (UncheckedIOException ex) {
                    logger.log(Level.SEVERE, "Can't make home folder hidden on windows", ex);
                }
            }
        } else if (!FileOps.isDirectory(path)) {
            throw new RuntimeException(path + " is not a directory");
        }
    }

    private void setupLogger(boolean debug) {
        if (DevFlags.isEnabled() && Platform.isWindows()) {
            return; // not changing logging level
        }

        try {
            this.logPath = AppPaths.getRootDir().resolve("log.txt");
            System.out.println("Log path = " + this.logPath);
            String path = this.logPath.toString();
            if (Platform.isWindows()) {
                path = path.replace("\\", "/");
            }

            String props = "handlers = java.util.logging.ConsoleHandler, java.util.logging.FileHandler\n.level = ALL\njava.util.logging.ConsoleHandler.level = CONFIG\njava.util.logging.ConsoleHandler.formatter = java.util.logging.SimpleFormatter\njava.util.logging.FileHandler.level = " + (debug ? "CONFIG" : "INFO") + "\njava.util.logging.FileHandler.formatter = java.util.logging.SimpleFormatter\njava.util.logging.FileHandler.limit = 1000000\njava.util.logging.FileHandler.pattern = " + path + "\n";
            InputStream inputStream = new ByteArrayInputStream(props.getBytes(Charset.defaultCharset()));
            LogManager.getLogManager().readConfiguration(inputStream);
            inputStream.close();
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Can't setup logger to print in file", ex);
        }
    }

    private void loadResourceVersions() {
        logger.info("package resources root = " + AppPaths.getResourcesPath());
        logger.info("home resources root = " + AppPaths.getRootDir());
        versionInfo = readVersionProperties(AppPaths.getResourcesPath().resolve(AppConstants.versionFileName()));
        Credentials homeVersionInfo = new Credentials();
        homeVersionInfo.login = null;
        Path homePath = AppPaths.getRootDir().resolve(AppConstants.versionFileName());
        if (FileOps.exists(homePath)) {
            homeVersionInfo = readVersionProperties(homePath);
        }
        checkVersion(versionInfo.login, homeVersionInfo.login);
    }

    private Credentials readVersionProperties(Path path) {
        try (InputStream in = FileOps.openInputStream(path)) {
            Properties p = new Properties();
            p.load(in);
            Credentials info = new Credentials();
            info.login = p.getProperty("version");
            info.token = p.getProperty("build");
            return info;
        } catch (IOException e1) {
            throw new UncheckedIOException(e1);
        }
    }

    private void checkVersion(String appVersion, String homeVersion) {
        logger.info("app version = " + appVersion + ", home version = " + homeVersion);
        if (appVersion.equals(homeVersion)) {
            return;
        }

        copyResource(AppConstants.versionFileName());
        if (homeVersion == null) {
            copyResource(AppConstants.itemIconsDirName());
            copyResource(AppConstants.itemIconsFileName());
            copyResource(AppConstants.typeControlFileName());
        }
    }

    private void copyResource(String name) {
        FileOps.copyFile(AppPaths.getResourcesPath().resolve(name), AppPaths.getRootDir().resolve(name), StandardCopyOption.REPLACE_EXISTING);
    }

    private DatabaseRegistry createConfig() {
        return DatabaseRegistry.loadOrCreate(lanrerio.tags.AppPaths.settingsFile(),
                new GsonBuilder().registerTypeAdapterFactory(ViewSettings.createAdapterFactory()).setPrettyPrinting().create(),
                DatabaseRegistry.class);
    }

    private void applyFlags() {
        if (registry.common.detailedLog) {
            TagFlags.setDetailedLog();
        }
        if (Utils.isTrue(registry.common.devMode)) {
            TagFlags.setDevMode();
        }
        if (Utils.isTrue(registry.common.allowManyAppsRunning)) {
            TagFlags.setThirdFlag();
        }
        if (Utils.isTrue(registry.common.disableHeartbeats)) {
            TagFlags.setDisableHeartbeats();
        }
        if (Utils.isTrue(registry.common.devServer)) {
            AppConstants.setServerUrl("http://localhost:8080");
        }
    }

    private void bindResourceClass() {
        try {
            Class<?> resourceClass = resourceClassFor(registry.common.uiLanguage);
            if (!UiStrings.class.equals(resourceClass)) {
                copyStaticFields(UiStrings.class, resourceClass);
            }
        } catch (Exception e1) {
            logger.log(Level.SEVERE, "Error when seting up R", e1);
        }
    }

    private Class<?> resourceClassFor(Language language) {
        switch (language) {
            case ENG:
                return UiStrings.class;
            case RUS:
                return UiStringsRus.class;
            default:
                throw new IllegalArgumentException("Unexpected value: " + language);
        }
    }

    private void copyStaticFields(Class<?> target, Class<?> source) throws IllegalAccessException {
        Field[] targetFields = target.getDeclaredFields();
        Field[] sourceFields = source.getDeclaredFields();
        for (Field f1 : targetFields) {
            Field f2 = findField(sourceFields, f1.getName());
            if (f2 != null) {
                f1.set(null, f2.get(null));
            }
        }
    }

    private Field findField(Field[] sourceFields, String name) {
        for (Field f : sourceFields) {
            if (name.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    private List<List<TitledEntry>> loadTagGroups() {
        return new Gson().fromJson(readResource(AppConstants.typeControlFileName()), new TagGroupListToken(this).getType());
    }

    private String readResource(String name) {
        return FileOps.readString(AppPaths.getRootDir().resolve(name));
    }

    private List<ItemData> loadItemIcons() {
        return new Gson().fromJson(readResource(AppConstants.itemIconsFileName()), new ItemListToken(this).getType());
    }

    private void logEnvironment() {
        logger.info("platform = " + Platform.getOs());
        logger.info("os.name = " + System.getProperty("os.name"));
        logger.info("java.version = " + System.getProperty("java.version"));
        logger.info("user.name = " + System.getProperty("user.name"));
        logger.info("user.home (home dir) = " + System.getProperty("user.home"));
        logger.info("user.dir (current dir) = " + System.getProperty("user.dir"));
        if (!AppLocator.isRunningInIde()) {
            logger.info("java.class.path = " + System.getProperty("java.class.path"));
        } else {
            logger.info("java.class.path = running from IDE");
        }
        logger.info("version = " + versionInfo.login + ", build = " + versionInfo.token);
        logger.info("package resources root = " + AppPaths.getResourcesPath());
        logger.info("home resources root = " + AppPaths.getRootDir());
        logger.info("comp id = " + CompIds.id());
    }

    private void setMacAboutName() {
        if (AppLocator.isRunningInIde()) {
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", UiStrings.appName);
        }
    }

    private void initServices() {
        this.serverConnector = new ServerConnector();
        this.serverConnector.setLogin(this.versionInfo.login);
        this.serverConnector.setPassword(CompIds.id());
    }

    private void initUi() {
        this.services = new TagServiceImpl(this.serverConnector);
        this.services.setKey(ServiceKeys.key());
    }

    private void startHeartbeat() {
        this.lastHeartbeat = 0L;
        // runs every hour
        new Timer(true).scheduleAtFixedRate(new HeartbeatTask(this), 0L, dayMillis / 24);
    }

    final void checkForUpdate() {
        logger.info("making heartbeat connect...");
        HeartbeatMessage request = new HeartbeatMessage();
        HeartbeatReply reply = (HeartbeatReply) serverConnector.send(request);
        logger.info("latest version on server: " + reply.latestVersion);
        Version latestVersion = Version.parse(reply.latestVersion);
        Version realVersion = Version.parse(this.versionInfo.login);
        if (latestVersion.compareWith(realVersion) > 0) {
            logger.info("!!!!!!!!!!!!!! has newer version");
            dialogHost.post(() -> {
                FlagOnlyTag tag = new FlagOnlyTag();
                tag.enabled = true;
                dialogHost.execute(tag);
            });
            hasNewerVersion = true;
        }
    }

    private void startSession() {
        coreTags.startSession();
    }

    private void runEventLoop() {
        dialogHost.close();
    }

    private void destroySession(boolean error) {
        coreTags.destroy(error);
    }

    // this code depends on UiStrings locale!
    private boolean handleRuntimeError(Exception e1) {
        logger.log(Level.SEVERE, "Runtime application error", e1);
        DetailTag tag = new DetailTag();
        tag.title = UiStrings.errorTitle;
        tag.kind = ReplyKind.ERROR;
        tag.message = UiStrings.internalErrorRestartMessage;
        tag.checkLabel = UiStrings.sendLogAction;
        tag.checked = !TagFlags.getDevMode();
        tag.buttons = new String[]{UiStrings.okButton, UiStrings.exitButton};
        tag.defaultButton = UiStrings.okButton;
        dialogHost.execute(tag);
        if (tag.checked && !DevFlags.isEnabled()) {
            sendLog();
        }
        dialogHost.refresh();
        return tag.answer == UiStrings.okButton;
    }

    // this code depends on UiStrings locale!
    private void handleFatalError(Exception e1) {
        logger.log(Level.SEVERE, "Fatal application error", e1);
        DetailTag tag = new DetailTag();
        tag.title = UiStrings.errorTitle;
        tag.kind = ReplyKind.ERROR;
        tag.message = UiStrings.internalErrorCloseMessage;
        tag.checkLabel = UiStrings.sendLogAction;
        tag.checked = !TagFlags.getDevMode();
        tag.buttons = new String[]{UiStrings.okButton};
        tag.defaultButton = UiStrings.okButton;
        dialogHost.execute(tag);
        if (tag.checked && !DevFlags.isEnabled()) {
            sendLog();
        }
        dialogHost.refresh();
    }

    private void sendLog() {
        logger.info("Sending log...");

        try {
            String message = FileOps.readString(this.logPath);

            Thread sendLogThread = new Thread(() -> {
                try {
                    SendLogMessage sendLogRequest = new SendLogMessage();
                    sendLogRequest.log = message;
                    sendLogRequest.message = "";
                    serverConnector.send(sendLogRequest);
                } catch (Exception e2) {
                    logger.severe("Exception while sending log: " + e2.getMessage());
                }
            });

            sendLogThread.setDaemon(false);
            sendLogThread.start();
            sendLogThread.join();
        } catch (Exception e1) {
            logger.severe("Exception while reading log: " + e1.getMessage());
        }
    }

    public void exit(boolean restart) {
        this.restart = restart;
        dialogHost.refresh();
    }

    public void runAsync(Runnable task, Runnable onSuccess, Callback<Exception> onError) {
        busy = true;
        AsyncTasks.run(task, () -> dialogHost.post(() -> {
            onSuccess.run();
            busy = false;
        }), e -> dialogHost.post(() -> {
            onError.call(e);
            busy = false;
        }));
    }

    public boolean isBusy() {
        return busy;
    }

    public String showMessage(
            String title,
            ReplyKind kind,
            String message,
            String[] buttons,
            String... defaultButton
    ) {
        if (defaultButton.length > 1) throw new IllegalArgumentException();
        DetailTag tag = new DetailTag();
        tag.title = title;
        tag.kind = kind;
        tag.message = message;
        tag.buttons = buttons;
        tag.defaultButton = pickDefaultButton(buttons, defaultButton);
        dialogHost.execute(tag);
        return tag.answer;
    }

    private String pickDefaultButton(String[] buttons, String... defaultButton) {
        if (defaultButton.length == 1) return defaultButton[0];
        if (buttons.length == 1) return buttons[0];
        return null;
    }

    public String showMessage(String title, ReplyKind kind, String message, String... defaultButton) {
        return showMessage(title, kind, message, TagLabels.defaultOrder(),
                defaultButton.length == 1 ? defaultButton[0] : UiStrings.okButton);
    }

    public void showError(String message) {
        logger.log(Level.INFO, "showErrorMessage() " + message);
        showMessage(UiStrings.errorTitle, ReplyKind.ERROR, message, new String[]{UiStrings.okButton}, new String[0]);
    }

    public void showErrorWithTrace(String message, Exception e) {
        e.printStackTrace();
        showError(message);
    }

    public void showWarning(String message) {
        logger.log(Level.INFO, "showWarningMessage() " + message);
        showMessage(UiStrings.warningTitle, ReplyKind.WARNING, message, new String[]{UiStrings.okButton}, new String[0]);
    }

    public void showInfo(String message) {
        logger.log(Level.INFO, "showInfoMessage() " + message);
        showMessage(UiStrings.appName, ReplyKind.NO, message, new String[]{UiStrings.okButton}, new String[0]);
    }

    public void openUri(String uri) {
        try {
            FileOpener.openUrl(uri);
        } catch (URISyntaxException e1) {
            showErrorWithTrace(String.format(UiStrings.wrongUrlMessage, uri), e1);
        } catch (IOException e1) {
            showErrorWithTrace(String.format(UiStrings.openUrlFailedMessage, uri), e1);
        } catch (RuntimeException e1) {
            showErrorWithTrace(String.format(UiStrings.openUrlFailedMessage, uri), e1);
        }
    }

    public void openFile(Path path) {
        try {
            if (FileOpener.isExecutable(path)) {
                FileOpener.runExecutable(path);
            } else {
                FileOpener.openWithDefault(path);
            }
        } catch (IOException e1) {
            showErrorWithTrace(String.format(UiStrings.openFileFailedMessage, path), e1);
        }
    }

    public DatabaseRegistry getConfig() {
        return registry;
    }

    public List<List<TitledEntry>> getTagGroups() {
        return tagGroups;
    }

    public List<ItemData> getItemIcons() {
        return itemIcons;
    }

    public TagService getServices() {
        return services;
    }

}
