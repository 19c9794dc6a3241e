package lanrerio.tags.rule;

import lanrerio.tags.Item;

public class FieldRule extends Rule {
	@Override
	public boolean matches(Item item) {
		if (!item.isLink())
			return false;
		return Clauses.isUsable(item.asLink().filter);
	}

	@Override
	public Clause apply(Item item) {
		return Clauses.build(item.asLink().filter, item.driveId, Scope.secondary(),
				Scope.primary(), negated);
	}
}
