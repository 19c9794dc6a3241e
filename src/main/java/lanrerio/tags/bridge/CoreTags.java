/*
 * Keeps the tag browser's state (selected tag conditions, an item filter built from per-group
 * masks, expanded tag ids, flat mode and two rank maps) and turns it into request objects passed
 * to the DialogHost. attach takes the host, app runner and controllers from a TagController and
 * registers one handler per tag class, each given this instance. startSession must follow, since
 * it creates the TagManager the other methods read. Filter changes flow from masks through
 * buildPatterns into an ItemFilter. updateView then queries the TagManager with selection and
 * filter and sends a SelectionTag for the tree and a ListTag for the items.
 */
package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lanrerio.actions.ActionRequest;
import lanrerio.tags.DevFlags;
import lanrerio.tags.FileItem;
import lanrerio.tags.FilterRule;
import lanrerio.tags.Item;
import lanrerio.tags.ItemData;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.ItemLookup;
import lanrerio.tags.ItemType;
import lanrerio.tags.PathDateFilter;
import lanrerio.tags.TagCondition;
import lanrerio.tags.TagHierarchy;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagQuery;
import lanrerio.tags.TagSet;
import lanrerio.tags.TitledEntry;
import lanrerio.tags.VolumeLocator;
import lanrerio.tags.AppPaths;
import lanrerio.tags.items.AltTag;
import lanrerio.tags.items.AnchorTag;
import lanrerio.tags.items.CursorTag;
import lanrerio.tags.items.DeltaTag;
import lanrerio.tags.items.EntryTag;
import lanrerio.tags.items.FrameTag;
import lanrerio.tags.items.GridTag;
import lanrerio.tags.items.HeaderTag;
import lanrerio.tags.items.ItemTag;
import lanrerio.tags.items.MaskTag;
import lanrerio.tags.items.OptionTag;
import lanrerio.tags.items.StubTag;
import lanrerio.tags.items.SwitchTag;
import lanrerio.tags.items.TagBase;
import lanrerio.tags.items.TextTag;
import lanrerio.tags.items.ToggleTag;
import lanrerio.tags.items.WidgetTag;
import lanrerio.tags.items.XmlTag;
import lanrerio.tags.items.XrefTag;
import lanrerio.tags.items.YardTag;
import lanrerio.tags.items.YieldTag;
import lanrerio.tags.items.ZipTag;
import lanrerio.tags.items.ZoneTag;
import lanrerio.tags.sort.TagManager;
import lanrerio.tags.sort.TagSession;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.DialogHost;
import lanrerio.util.IntTree;
import lanrerio.util.Platform;
import lanrerio.util.Utils;
import lanrerio.tags.model.FilterTag;
import lanrerio.tags.model.FlagChangeTag;
import lanrerio.tags.model.ListTag;
import lanrerio.tags.model.MasksTag;
import lanrerio.tags.model.NameTag;
import lanrerio.tags.model.ResetTag;
import lanrerio.tags.model.SelectionTag;

public class CoreTags {
  private Logger logger = Logger.getLogger("lanrerio.tags");
  /**
   * Set only in attach, so attach must run before startSession, destroy or any method that sends
   * output or calls the app runner.
   */
  DialogHost output;
  AppRunner appRunner;
  private BookmarkController bookmarkController;
  LicenseCoordinator licenseCoordinator;
  /**
   * A new TagManager per startSession, with a ChangeNotifier listener; null until the first
   * session.
   */
  TagManager tagTable;
  /**
   * Tag id to its depth-first position in the name-sorted tree; null until updateView runs with
   * countTags true, and buildStrings sorts tag ids by it.
   */
  private Map<Integer, Integer> sortRank;
  /**
   * Computed by TagRanking over every item, ignoring selection and filter, and handed to the view
   * as SelectionTag.ranks.
   */
  private Map<Integer, Integer> fontRanks;
  TagQuery selection;
  /**
   * Sent by reference in each SelectionTag, so later changes here reach that object too.
   */
  Set<Integer> expandedIds;
  ItemFilter filter;
  boolean flatMode;
  /**
   * One flag array per tag group, index-aligned with appRunner.getTagGroups(); assigned only by
   * resetFilters and sent as the same list in MasksTag.
   */
  List<boolean[]> matchMasks;

  public void attach(TagController tagController) {
    output = tagController.getDialogHost();
    appRunner = tagController.getAppRunner();
    bookmarkController = tagController.getBookmarkController();
    licenseCoordinator = tagController.getLicenseCoordinator();
    // Handlers are keyed by each tag class's className and all receive this instance, so they
    // share its selection, filter and view state.
    tagController.registerHandler(SwitchTag.className, new TagChangeHandler(this));
    tagController.registerHandler(ItemTag.className, new ItemTagHandler(this));
    tagController.registerHandler(ZoneTag.className, new ZoneTagHandler(this));
    tagController.registerHandler(StubTag.className, new StubTagHandler(this));
    tagController.registerHandler(ToggleTag.className, new ToggleTagHandler(this));
    tagController.registerHandler(MaskTag.className, new MaskTagHandler(this));
    tagController.registerHandler(TextTag.className, new TextTagHandler(this));
    tagController.registerHandler(WidgetTag.className, new WidgetTagHandler(this));
    tagController.registerHandler(YardTag.className, new YardTagHandler(this));
    tagController.registerHandler(XmlTag.className, new XmlTagHandler(this));
    tagController.registerHandler(ZipTag.className, new ZipTagHandler(this));
    tagController.registerHandler(XrefTag.className, new XrefTagHandler(this));
    tagController.registerHandler(AnchorTag.className, new AnchorTagHandler(this));
    tagController.registerHandler(AltTag.className, new AltTagHandler(this));
    tagController.registerHandler(DeltaTag.className, new DeltaTagHandler(this));
    tagController.registerHandler(EntryTag.className, new EntryTagHandler(this));
    tagController.registerHandler(FrameTag.className, new FrameTagHandler(this));
    tagController.registerHandler(CursorTag.className, new CursorTagHandler(this));
    tagController.registerHandler(GridTag.className, new GridTagHandler(this));
    tagController.registerHandler(HeaderTag.className, new HeaderTagHandler(this));
    tagController.registerHandler(OptionTag.className, new OptionTagHandler(this));
    tagController.registerHandler(YieldTag.className, new YieldTagHandler(this));
  }

  public void startSession() {
    tagTable = new TagManager();
    tagTable.setListener(new ChangeNotifier(this));
    bookmarkController.start();
    // View state is reset before the FilterTag goes out and before the database opens.
    resetState();
    var tag = new FilterTag();
    // Groups come from the same source buildMasks and buildPatterns read, so mask i lines up with
    // group i.
    tag.patterns = appRunner.getTagGroups();
    tag.rules = appRunner.getItemIcons();
    tag.dateFormat = appRunner.getConfig().common.itemPanelDateFormat;
    output.execute(tag);
    licenseCoordinator.openCurrentDatabase();
  }

  /**
   * Ranks go back to null until the next counting updateView; matchMasks is left as it was.
   */
  private void resetState() {
    sortRank = null;
    fontRanks = null;
    selection = new TagQuery();
    expandedIds = new HashSet<>();
    filter = new ItemFilter();
    flatMode = false;
  }

  public TagSession getTagTable() {
    return tagTable;
  }

  /**
   * Both shutdown calls get the same error flag; the debug line prints only when DevFlags is
   * enabled.
   */
  public void destroy(boolean error) {
    if (DevFlags.isEnabled()) {
      System.out.println("<Core> CoreTags.destroy(), error = " + error);
    }
    bookmarkController.stopServer(error);
    licenseCoordinator.saveOnExit(error);
  }

  public void clear() {
    resetState();
    output.execute(new ResetTag());
  }

  /**
   * Conditions and expanded ids are cleared in place, so a SelectionTag already holding them sees
   * the change; masks and filter are rebuilt from scratch.
   */
  public void resetFilters() {
    selection.conditions.clear();
    expandedIds.clear();
    matchMasks = buildMasks();
    // With all-false masks every group yields no rule, so the new filter has no rules and empty
    // text.
    filter = new ItemFilter(buildPatterns(matchMasks), "");
    output.execute(new MasksTag(matchMasks));
    output.execute(new NameTag(filter.text));
  }

  /**
   * Example: groups with 3 and 2 entries give [false,false,false] and [false,false].
   */
  private List<boolean[]> buildMasks() {
    var table = appRunner.getTagGroups();
    List<boolean[]> masks = new ArrayList<>();
    for (var list : table) {
      var mask = new boolean[list.size()];
      for (int i1 = 0; i1 < mask.length; i1++) {
        mask[i1] = false;
      }
      masks.add(mask);
    }
    return masks;
  }

  /**
   * Returns one FilterRule per group whose mask is not all false, in group order. Precondition:
   * masks has an array for every tag group, each covering its group's entries.
   */
  List<FilterRule> buildPatterns(List<boolean[]> masks) {
    var table = appRunner.getTagGroups();
    List<FilterRule> rules = new ArrayList<>();
    // When every mask is all true, including when there are no masks, no rules are built.
    if (masks.stream().filter(it -> allMatch(it, true)).count() == masks.size()) {
      return rules;
    }
    int size = table.size();
    for (int i1 = 0; i1 < size; i1++) {
      var rule = buildPatternFor(table.get(i1), masks.get(i1));
      if (rule != null) {
        rules.add(rule);
      }
    }
    return rules;
  }

  /**
   * The group's type comes from its first entry. Entry 0 true returns a bare rule; otherwise the
   * last entry is the default and middle entries that differ from it become name patterns.
   */
  private FilterRule buildPatternFor(List<TitledEntry> items, boolean[] mask) {
    // An all-false or empty mask yields no rule for this group.
    if (allMatch(mask, false)) {
      return null;
    }
    ItemData data = items.get(0);
    switch (data.type) {
      case LINK: {
        var rule = new FilterRule(ItemType.LINK);
        if (mask[0]) {
          return rule;
        }
        // Only entries 1 to length-2 are compared with the default, so neither end entry's name is
        // compiled.
        boolean value = mask[mask.length - 1];
        List<Pattern> excluded = new ArrayList<>();
        for (int i1 = 1; i1 < mask.length - 1; i1++) {
          if (mask[i1] != value) excluded.add(Pattern.compile(items.get(i1).name));
        }
        // Example: mask [false,true,false,true] gives default true; entry 2 differs, so its name
        // becomes the only exclude. With [false,true,false,false], entry 1 differs and becomes an
        // include.
        if (value) {
          rule.linkUrlExcludes = excluded;
        } else {
          rule.linkUrlIncludes = excluded;
        }
        return rule;
      }
      case FILE: {
        var rule = new FilterRule(ItemType.FILE);
        if (mask[0]) {
          return rule;
        }
        boolean value = mask[mask.length - 1];
        // Starts from the default, but each folder entry overrides it with its own flag; with
        // several, the highest-index one wins.
        rule.matchDirectories = value;
        List<Pattern> excluded = new ArrayList<>();
        for (int i1 = 1; i1 < mask.length - 1; i1++) {
          // Folder entries never become name patterns.
          if (!items.get(i1).folder) {
            if (mask[i1] != value) excluded.add(Pattern.compile(items.get(i1).name));
          } else {
            rule.matchDirectories = mask[i1];
          }
        }
        if (value) {
          rule.fileNameExcludes = excluded;
        } else {
          rule.fileNameIncludes = excluded;
        }
        return rule;
      }
      // Only LINK and FILE groups are handled; any other type throws.
      default:
        throw Utils.unexpectedValue(data.type);
    }
  }

  /**
   * An empty array counts as matching either value.
   */
  private boolean allMatch(boolean[] mask, boolean value) {
    for (int i1 = 0; i1 < mask.length; i1++) {
      if (mask[i1] != value) {
        return false;
      }
    }
    return true;
  }

  /**
   * Refresh with sticky passed as null.
   */
  void updateFiltered(boolean countTags) {
    updateView(countTags, null);
  }

  /**
   * Sends the tree view, then the item list. countTags true first recomputes sortRank and
   * fontRanks from the whole table; sticky goes to ListTag as given.
   */
  public void updateView(boolean countTags, Boolean sticky) {
    var nodes = tagTable.getTagTree();
    if (countTags) {
      // Sorting works on a copy, not on the tree the table returned.
      var copy = sortByName(nodes.copy(), -1);
      sortRank = assignRanks(copy, -1, new HashMap<>());
      // Font ranks count against every item, using an empty query and filter.
      fontRanks = TagRanking.rankFor(copy, tagTable.listItems(new TagQuery(), new ItemFilter()));
    }
    // Items under the current selection and filter, used for both the tree pruning and the
    // ListTag.
    var items = tagTable.listItems(selection, filter);
    var tag = new SelectionTag();
    // Flat mode ignores the selection: the full tree is sent and every tag with children is
    // listed.
    if (flatMode) {
      var order = new ArrayList<Integer>();
      if (nodes.hasChildren(-1)) {
        order.add(-1); // Add root tag id
      }
      order.addAll(nodes.keys().stream().filter(nodes::hasChildren).collect(Collectors.toCollection(ArrayList::new)));
      tag.tree = sortByName(nodes.copy(), -1);
      tag.order = order;
    } else {
      // Tag ids carried by the listed items, with -1 for any untagged item.
      var matched = collectIds(items);
      var allSelected = new HashSet<>(matched);
      // Selected tags stay in the tree even when no listed item carries them.
      allSelected.addAll(selection.conditions.stream().map(it -> it.tag).collect(Collectors.toCollection(ArrayList::new)));
      // all prunes to matched plus selected tags and becomes the tree shown; view prunes to
      // matched tags only and decides the order.
      var all = filterTree(nodes, allSelected);
      var view = filterTree(nodes, matched);
      var order = new ArrayList<Integer>();
      if (matched.contains(-1) && view.hasChildren(-1)) {
        order.add(-1); // Add root tag id
      }
      order.addAll(view.keys()
          .stream()
          // Check if any items have this tag after filtering.
          .filter(key -> matched.contains(key) && view.hasChildren(key))
          .collect(Collectors.toCollection(ArrayList::new)));
      // Excluded conditions are appended last, so their tags are listed even when no listed item
      // carries them.
      selection.conditions.stream()
          .filter(condition -> condition.exclude)
          .forEach(condition -> order.add(condition.tag));
      // filterTree may hand back the table's tree itself, so sorting goes through a copy.
      tag.tree = sortByName(all.copy(), -1);
      tag.order = order;
    }
    tag.ranks = fontRanks;
    tag.selection = selection;
    tag.expandedIds = expandedIds;
    // The placeholder depends on the whole tag tree, not the filtered one.
    tag.showPlaceholder = nodes.isEmpty();
    output.execute(tag);
    var list = new ListTag();
    list.items = items;
    // The drop hint shows only while the table has no items at all.
    list.showDropHint = tagTable.getCount() == 0;
    list.sticky = sticky;
    output.execute(list);
  }

  /** Сортирует детей parentId по имени без учёта регистра, рекурсивно. */
  private IntTree<TagInfo> sortByName(IntTree<TagInfo> nodes, int parentId) {
    // Example: "beta", "Alpha", "gamma" sort as Alpha, beta, gamma; recursion visits only nodes
    // with children.
    nodes.sortChildren(parentId, (a, b) -> a.name.toLowerCase().compareTo(b.name.toLowerCase()));
    for (var node : nodes.getChildValues(parentId)) {
      if (nodes.hasChildren(node.id)) {
        sortByName(nodes, node.id);
      }
    }
    return nodes;
  }

  /** Нумерует узлы под rootId в порядке обхода в глубину. */
  private Map<Integer, Integer> assignRanks(IntTree<TagInfo> tree, int rootId, Map<Integer, Integer> ranks) {
    for (var node : tree.getChildValues(rootId)) {
      // ranks.size() before the put is the next index, so numbering starts at 0, parent before
      // children. Example: A with child A1, then B, gives A=0, A1=1, B=2.
      ranks.put(node.id, ranks.size());
      assignRanks(tree, node.id, ranks);
    }
    return ranks;
  }

  private Set<Integer> collectIds(List<Item> items) {
    var tags = new HashSet<Integer>();
    for (var it : items) {
      collectTagIds(it.location, tags);
    }
    return tags;
  }

  /** Пустой список тегов даёт id -1. */
  private void collectTagIds(TagSet list, Set<Integer> vals) {
    if (list.size() == 0) {
      vals.add(-1);
      return;
    }
    for (int i1 = 0; i1 < list.size(); i1++) {
      vals.add(list.get(i1));
    }
  }

  /** Без условий выбора и фильтра дерево возвращается как есть. */
  private IntTree<TagInfo> filterTree(IntTree<TagInfo> nodes, Set<Integer> ids) {
    if (selection.conditions.isEmpty() && filter.isEmpty()) {
      return nodes;
    }
    return TagHierarchy.closure(nodes, ids);
  }

  public TagQuery getSelection() {
    return selection;
  }

  public ItemFilter getFilter() {
    return filter;
  }

  public void setFlatMode(boolean flatMode) {
    if (flatMode == this.flatMode) {
      return;
    }
    this.flatMode = flatMode;
    output.execute(new FlagChangeTag(flatMode));
  }

  public boolean isFlatMode() {
    return flatMode;
  }

  public void expandId(int id) {
    expandedIds.add(id);
  }

  public void collapseId(int id) {
    expandedIds.remove(id);
  }

  /**
   * Keeps ids whose selection condition exists and is marked other; ids with no condition are
   * dropped.
   */
  private List<Integer> filterSelectable(List<Integer> ids) {
    return ids.stream()
        .filter(id -> selection.findCondition(id).filter(it -> it.other).isPresent())
        .collect(Collectors.toCollection(ArrayList::new));
  }

  List<Item> itemsFor(ActionRequest req) {
    return itemsById(idsOf(req));
  }

  List<PathDateFilter> infosFor(ActionRequest req) {
    return infosById(idsOf(req));
  }

  /**
   * Precondition: req must be a TagBase, or the cast throws ClassCastException. The returned list
   * is its values field itself.
   */
  List<Integer> idsOf(ActionRequest req) {
    return ((TagBase) req).values;
  }

  private List<Item> itemsById(List<Integer> ids) {
    var list = new ArrayList<Item>(ids.size());
    for (var it : ids) {
      list.add(tagTable.getItemAt(it));
    }
    return list;
  }

  private List<PathDateFilter> infosById(List<Integer> ids) {
    var list = new ArrayList<PathDateFilter>(ids.size());
    for (var it : ids) {
      list.add(tagTable.getItemInfo(it));
    }
    return list;
  }

  /** Проверяет каждый item; false при первом отказе. */
  final boolean canViewAll(List<Item> items) {
    for (var item : items) {
      // A file whose drive info reports no size fails before the host is asked.
      if (item.isFile() && !tagTable.getItemInfo(item.driveId).hasSize()) {
        return false;
      }
      if (!output.accepts(item)) {
        return false;
      }
    }
    return true;
  }

  void openPath(FileItem item) {
    var path = tagTable.getItemInfo(item.driveId).path;
    // With no path, the user gets an error naming the item instead of an open.
    if (path == null) {
      appRunner.showError(Utils.formatQuoted(UiStrings.fileOnDisconnectedDriveMessage, item.name));
      return;
    }
    appRunner.openFile(path);
  }

  /** Открывает файлы их программой, ссылки в браузере. */
  void openItems(List<Item> items) {
    for (var item : items) {
      if (item.isFile()) {
        openPath(item.asFile());
      } else {
        // Every non-file item is treated as a link.
        appRunner.openUri(item.asLink().url);
      }
    }
  }

  /**
   * Selects the item's tags, expands their ancestors and refreshes without recounting.
   */
  void applySelection(Item item) {
    var list = item.location;
    // An untagged item selects root id -1 as an other condition; expandedIds is left unchanged in
    // that case.
    if (list.size() == 0) {
      selection.conditions.clear();
      selection.conditions.add(TagCondition.of(-1).asOther());
    } else {
      var items = tagTable.getTagTree();
      selection.conditions = list.toList().stream()
          .map(it -> {
            var tag = TagCondition.of(it);
            // Tags with children are marked other; leaf tags use the plain condition.
            if (items.hasChildren(it)) tag = tag.asOther();
            return tag;
          })
          .collect(Collectors.toCollection(ArrayList::new));
      // Expansion is rebuilt so only ancestors of the item's tags, plus those tags that have
      // children, are open.
      expandedIds.clear();
      for (int i1 = 0; i1 < list.size(); i1++) {
        expandedIds.addAll(TagHierarchy.ancestorsOf(items, list.get(i1)));
        if (items.hasChildren(list.get(i1))) {
          expandedIds.add(list.get(i1));
        }
      }
    }
    updateFiltered(/*countTags=*/false);
  }

  /** Возвращает путь к файлу item в виде строки. */
  String pathText(FileItem item) {
    var path = tagTable.getItemInfo(item.driveId).path;
    if (path != null) {
      return path.toString();
    }
    // Without a known path, items with a folder join app dir, database name, "Files", folder and
    // display name behind rootPrefix().
    if (item.hasFolder()) {
      return rootPrefix() + Path.of(AppPaths.getAppDirName(), appRunner.getConfig().getCurrentDatabase().databaseName, "Files", item.folder, item.getDisplayName()).toString();
    }
    // Otherwise the item's own path and display name are joined behind rootPrefix().
    return rootPrefix() + Path.of(item.path, item.getDisplayName()).toString();
  }

  private String rootPrefix() {
    return "?" + Platform.getFileSeparator();
  }

  public PathDateFilter getItemInfo(int id) {
    return tagTable.getItemInfo(id);
  }

  /**
   * Any exception from buildStrings is logged as a warning and yields an empty list, so callers
   * always get a list.
   */
  public List<List<String>> tagsToStrings(TagSet list) {
    try {
      return buildStrings(list);
    } catch (Exception ex) {
      logger.warning("tagsToStrings() " + ex.getMessage());
      return new ArrayList<>();
    }
  }

  /**
   * Each tag becomes the names along its TagHierarchy.pathTo path, with tags in sortRank order.
   */
  private List<List<String>> buildStrings(TagSet list) {
    var result = new ArrayList<List<String>>(list.size());
    var ids = list.toList();
    // Requires sortRank to be set and to hold every id; a missing entry makes the comparator's
    // unboxing throw, which tagsToStrings catches.
    sortByRank(sortRank, ids);
    var tree = tagTable.getTagTree();
    for (var id : ids) {
      var path = TagHierarchy.pathTo(tree, id);
      result.add(path.stream()
          .map(it -> tree.get(it).name)
          .collect(Collectors.toCollection(ArrayList::new)));
    }
    return result;
  }

  private void sortByRank(Map<Integer, Integer> rank, List<Integer> ids) {
    // Ranks are indices from assignRanks, so subtracting them stays in int range.
    ids.sort((left, right) -> rank.get(left) - rank.get(right));
  }

  public ItemLookup newDriveLookup() {
    return new TagItemLookup(this);
  }

  /**
   * A known folder path gives the volume name, which is also stored in the current database's
   * driveNames; that stored name is returned when the path is unknown.
   */
  String driveNameOf(int driveId) {
    var path = tagTable.getFolderPath(driveId);
    if (path != null) {
      String name = VolumeLocator.volumeNameOf(path);
      appRunner.getConfig().getCurrentDatabase().driveNames.put(driveId, name);
      return name;
    }
    return appRunner.getConfig().getCurrentDatabase().driveNames.get(driveId);
  }

  /**
   * Objects.equals treats two nulls as equal, so an id with no folder path matches when the root
   * is null too.
   */
  boolean isCurrentPath(int id) {
    return Objects.equals(tagTable.getRoot(), tagTable.getFolderPath(id));
  }
}
