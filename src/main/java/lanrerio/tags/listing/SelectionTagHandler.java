package lanrerio.tags.listing;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lanrerio.tags.TagCondition;
import lanrerio.tags.TagHierarchy;
import lanrerio.tags.TagInfo;
import lanrerio.tags.model.SelectionTag;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.tree.TagCanvas2;

/**
 * Rebuilds the tag tree: the tags with their colours, fonts and expanded state, an "Other" item
 * (id {@link TagHierarchy#otherIdOf}) in each group of the order, the tag conditions marked, and
 * one chip per condition above the table.
 */
class SelectionTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	SelectionTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		SelectionTag tag = (SelectionTag) request;
		TagCanvas2 tree = owner.tagTree;
		tree.clearTags();
		addChildren(tag, -1);
		for (int group : tag.order) {
			int other = TagHierarchy.otherIdOf(group);
			// an excluded tag is in the order too: only a tag with children gets an "Other"
			if ((group == -1 || tree.hasTag(group) && tag.tree.hasChildren(group)) && !tree.hasTag(other)) {
				tree.addTag(group, other, UiStrings.otherLabel);
			}
		}
		List<TagData> chips = new ArrayList<>();
		for (TagCondition condition : tag.selection.conditions) {
			int id = condition.other ? TagHierarchy.otherIdOf(condition.tag) : condition.tag;
			if (tree.hasTag(id)) {
				tree.setTagHighlighted(id, true);
				tree.setTagExcluded(id, condition.exclude);
			}
			chips.add(new TagData(id, chipLabel(tag, condition)));
		}
		tree.setShowPlaceholder(tag.showPlaceholder);
		if (owner.activeTag != -1 && tree.hasTag(owner.activeTag)) {
			tree.setTagMarked(owner.activeTag, true);
		} else {
			owner.activeTag = -1;
		}
		owner.tagCanvas.setTags(chips);
		if (owner.tagCanvas.needsRelayout()) {
			owner.rightPane.layout(true, true);
		}
		owner.updateScrollSize();
	}

	private void addChildren(SelectionTag tag, int parentId) {
		for (TagInfo info : tag.tree.getChildValues(parentId)) {
			TagCanvas2 tree = owner.tagTree;
			tree.addTag(parentId, info.id, info.name);
			addChildren(tag, info.id);
			tree.setTagExpanded(info.id, tag.expandedIds.contains(info.id));
			tree.setTagColors(info.id, null, owner.toColor(owner.parseRgb(info.color)));
			Integer rank = tag.ranks != null ? tag.ranks.get(info.id) : null;
			tree.setTagFont(info.id, rank != null ? rank : 1);
		}
	}

	/** The tag path, "Other" for items of the tag itself, and "-" first for an excluded tag (as the tree shows it). */
	private String chipLabel(SelectionTag tag, TagCondition condition) {
		List<String> names = new ArrayList<>();
		if (tag.tree.contains(condition.tag)) {
			names = TagHierarchy.pathTo(tag.tree, condition.tag).stream()
					.map(id -> tag.tree.get(id).name)
					.collect(Collectors.toCollection(ArrayList::new));
		}
		if (condition.other) {
			names.add(UiStrings.otherLabel);
		}
		String label = String.join(" : ", names);
		return condition.exclude ? "-" + label : label;
	}
}
