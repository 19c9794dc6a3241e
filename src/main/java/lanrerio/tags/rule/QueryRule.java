package lanrerio.tags.rule;

import lanrerio.tags.Item;

public class QueryRule extends Rule {

	@Override
	public boolean matches(Item item) {
		return item.isFile() && !item.asFile().query.isEmpty()
				&& Clauses.isUsable(item.asFile().query);
	}

	@Override
	public Clause apply(Item item) {
		return Clauses.build(item.asFile().query, item.driveId, Scope.secondary(),
				Scope.primary(), negated);
	}
}
