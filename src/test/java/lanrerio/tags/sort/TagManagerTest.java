package lanrerio.tags.sort;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.AppDriver;
import lanrerio.tags.FilterRule;
import lanrerio.tags.Item;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.ItemType;
import lanrerio.tags.NewFilesPolicy;
import lanrerio.tags.SortKey;
import lanrerio.tags.SortOrder;
import lanrerio.tags.TagCondition;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagQuery;
import lanrerio.tags.TagSet;
import lanrerio.tags.sync.TagErrorKind;
import lanrerio.tags.sync.TagException;
import lanrerio.util.Platform;

// The database jobs through TagManager, opened as LicenseCoordinator.openDatabase does
// for a database in a folder that is not a volume root (the folder is the extra root).
class TagManagerTest {

  @TempDir
  static Path home;

  Path root;

  @BeforeAll
  static void setHome() {
    System.setProperty("user.home", home.toString());
  }

  // files outside the user home on the system volume can't be tagged: work in the (temporary) home
  @BeforeEach
  void makeRoot() throws IOException {
    assertTrue(Platform.getUserHome().startsWith(Path.of(System.getProperty("java.io.tmpdir"))));
    root = Files.createTempDirectory(Platform.getUserHome(), "db");
  }

  private TagManager open(SortKey key, boolean ascending) {
    TagManager m = AppDriver.openDb(root, "db");
    m.setSortOrder(new SortOrder(key, ascending));
    return m;
  }

  private Path file(String name, int size) throws IOException {
    Path p = root.resolve("src").resolve(name);
    Files.createDirectories(p.getParent());
    return Files.write(p, new byte[size]);
  }

  private static List<String> names(List<Item> items) {
    return items.stream().map(i -> i.isFile() ? i.asFile().name : i.asLink().title).collect(Collectors.toList());
  }

  private static List<String> listNames(Path dir) throws IOException {
    try (Stream<Path> s = Files.list(dir)) {
      return s.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
    }
  }

  @Test
  void createsDatabaseAndOpensItAgain() throws IOException {
    TagManager m = open(SortKey.NAME, true);
    assertTrue(m.isDatabaseOpen());
    TagInfo tag = m.addTag(-1, TagInfo.empty().withName("Work"));
    int note = m.createNote("note.txt", TagSet.of(tag.id));

    Path dbDir = root.resolve("Tags4info/db");
    List<String> files = listNames(dbDir.resolve("Database"));
    assertTrue(files.stream().anyMatch(Pattern.compile("\\d{7}_\\d{13}\\.json").asMatchPredicate()), files.toString());
    assertTrue(files.stream().anyMatch(Pattern.compile("head_\\d{13}\\.json").asMatchPredicate()), files.toString());
    assertTrue(Files.exists(dbDir.resolve("drive.json")));
    assertTrue(Files.exists(dbDir.resolve("Files/1/note.txt")));

    TagManager m2 = open(SortKey.NAME, true);
    assertEquals("Work", m2.getTagTree().get(tag.id).name);
    assertEquals(TagSet.of(tag.id), m2.getItemAt(note).location);
    assertEquals(dbDir.resolve("Files/1/note.txt"), m2.getItemInfo(note).path);
  }

  @Test
  void editsTagsAndItemsThatShowAfterReload() throws IOException {
    TagManager m = open(SortKey.NAME, true);
    TagInfo work = m.addTag(-1, TagInfo.empty().withName("Work"));
    TagInfo home = m.addTag(-1, TagInfo.empty().withName("Home"));
    TagInfo tmp = m.addTag(-1, TagInfo.empty().withName("Tmp"));
    m.updateTag(work.withName("Job").withColor("#ff0000"));
    m.moveTag(home.id, work.id);
    m.deleteTag(tmp.id);

    Path linked = file("a.txt", 1);
    Path copied = file("b.txt", 2);
    Path collected = file("c.txt", 3);
    int link = m.addLink("http://example.com/", "example", TagSet.of(home.id));
    m.importFiles(List.of(linked), "", "", TagSet.of(work.id), NewFilesPolicy.LINK, false, AppDriver.FAIL);
    int copy = m.importFiles(List.of(copied), "", "", Item.EMPTY, NewFilesPolicy.COPY, false, AppDriver.FAIL).get(0);
    int coll = m.importFiles(List.of(collected), "", "", Item.EMPTY, NewFilesPolicy.COLLECT, false, AppDriver.FAIL).get(0);
    assertTrue(Files.exists(copied));
    assertFalse(Files.exists(collected));

    TagManager m2 = open(SortKey.NAME, true);
    assertEquals(List.of(work.id), m2.getTagTree().getChildIds(-1));
    assertEquals(List.of(home.id), m2.getTagTree().getChildIds(work.id));
    assertEquals("#ff0000", m2.getTagTree().get(work.id).color);
    assertEquals(List.of("a.txt", "b.txt", "c.txt", "example"), names(m2.listItems(new TagQuery(), new ItemFilter())));
    assertEquals("http://example.com/", m2.<Item>getItemAt(link).asLink().url);
    Path vault = root.resolve("Tags4info/db/Files/1");
    assertEquals(vault.resolve("b.txt"), m2.getItemInfo(copy).path);
    assertEquals(vault.resolve("c.txt"), m2.getItemInfo(coll).path);
    assertEquals(3L, m2.getItemInfo(coll).size);
  }

  @Test
  void filtersAndSortsItems() throws IOException {
    TagManager m = open(SortKey.NAME, true);
    int animals = m.addTag(-1, TagInfo.empty().withName("Animals")).id;
    int cats = m.addTag(animals, TagInfo.empty().withName("Cats")).id;
    int dogs = m.addTag(animals, TagInfo.empty().withName("Dogs")).id;
    m.addLink("http://cats.example/", "cat pics", TagSet.of(cats));
    m.addLink("http://dogs.example/", "dog pics", TagSet.of(dogs));
    m.addLink("http://zoo.example/", "zoo", TagSet.of(animals));
    Path far = Files.write(Files.createTempDirectory(Platform.getUserHome(), "far").resolve("big.png"), new byte[1000]);
    m.importFiles(List.of(far), "", "", Item.EMPTY, NewFilesPolicy.LINK, false, AppDriver.FAIL);
    m.importFiles(List.of(file("small.png", 10)), "", "", Item.EMPTY, NewFilesPolicy.LINK, false, AppDriver.FAIL);

    TagQuery include = new TagQuery();
    include.conditions.add(TagCondition.of(animals));
    assertEquals(List.of("cat pics", "dog pics", "zoo"), names(m.listItems(include, new ItemFilter())));
    include.conditions.add(TagCondition.of(cats).asExcluded());
    assertEquals(List.of("dog pics", "zoo"), names(m.listItems(include, new ItemFilter())));
    TagQuery other = new TagQuery();
    other.conditions.add(TagCondition.of(animals).asOther());
    assertEquals(List.of("zoo"), names(m.listItems(other, new ItemFilter())));
    TagQuery untagged = new TagQuery();
    untagged.conditions.add(TagCondition.of(-1));
    assertEquals(List.of("big.png", "small.png"), names(m.listItems(untagged, new ItemFilter())));

    ItemFilter files = new ItemFilter(List.of(new FilterRule(ItemType.FILE)), "");
    assertEquals(List.of("big.png", "small.png"), names(m.listItems(new TagQuery(), files)));
    assertEquals(List.of("cat pics", "dog pics"), names(m.listItems(new TagQuery(), new ItemFilter(List.of(), "PICS"))));

    m.setSortOrder(new SortOrder(SortKey.NAME, false));
    assertEquals(List.of("zoo", "small.png", "dog pics", "cat pics", "big.png"), names(m.listItems(new TagQuery(), new ItemFilter())));
    m.setSortOrder(new SortOrder(SortKey.SIZE, true));
    assertEquals(List.of("small.png", "big.png"), names(m.listItems(new TagQuery(), files)));
    m.setSortOrder(new SortOrder(SortKey.DRIVE, true));
    assertEquals(List.of("big.png", "small.png"), names(m.listItems(new TagQuery(), files)), "home volume before the folder");
    for (SortKey key : List.of(SortKey.DATE_ADDED, SortKey.DATE_CREATED)) {
      m.setSortOrder(new SortOrder(key, true));
      assertEquals(5, m.listItems(new TagQuery(), new ItemFilter()).size());
    }
  }

  @Test
  void validatesTagAndFileNames() {
    TagManager m = open(SortKey.NAME, true);
    TagInfo work = m.addTag(-1, TagInfo.empty().withName(" Work "));
    assertEquals("Work", work.name);
    for (String bad : List.of("", "  ", "#", "-top", "WORK")) {
      assertEquals(TagErrorKind.NEW, assertThrows(TagException.class,
          () -> m.addTag(-1, TagInfo.empty().withName(bad))).kind, bad);
    }
    TagInfo sub = m.addTag(work.id, TagInfo.empty().withName("-work"));
    TagInfo other = m.addTag(-1, TagInfo.empty().withName("Other"));
    assertEquals(TagErrorKind.UPDATE, assertThrows(TagException.class, () -> m.updateTag(other.withName("work"))).kind);
    m.addTag(other.id, TagInfo.empty().withName("-Work"));
    assertEquals(TagErrorKind.MOVE, assertThrows(TagException.class, () -> m.moveTag(sub.id, other.id)).kind);
    assertThrows(IllegalArgumentException.class, () -> m.moveTag(work.id, sub.id));

    // a vault file in a folder database gets a name valid on every system; the item keeps the given one
    int note = m.createNote("a:b?.txt", Item.EMPTY);
    assertEquals("a:b?.txt", m.<Item>getItemAt(note).asFile().name);
    assertEquals("a_b_.txt", m.getItemInfo(note).path.getFileName().toString());
  }
}
