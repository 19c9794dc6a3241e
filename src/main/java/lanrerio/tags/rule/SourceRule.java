package lanrerio.tags.rule;

import lanrerio.tags.Item;
import lanrerio.tags.ui.DialogUtils;

public class SourceRule extends Rule {

	@Override
	public boolean matches(Item item) {
		return DialogUtils.isFileAccessible(item);
	}

	@Override
	public Clause apply(Item item) {
		return Clauses.build(Scope.of(item.asFile()), item.driveId,
				Scope.primary(), negated);
	}
}
