package com.ibm.amos.agent.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A query is the union of its terms, each filtered by the one result type given at construction.
 * Results come back sorted by key, and a resource matched by several terms appears once.
 */
public class ResourceQuery {
	/**
	 * Sort Resources by key.
	 */
	private static class SortByKey implements Comparator<Resource> {

		public int compare(Resource rsrc1, Resource rsrc2) {
			// Key order decides both sorting and identity in the result set; a null key throws
			// NullPointerException.
			return rsrc1.getKey().compareTo(rsrc2.getKey());
		}
	}

	private static interface QueryTerm {
		/**
		 * Execute the query using the given policy delta and place the results in the given set.
		 * @param results The set to place the results in
		 * @param resultType The type of resource to filter results by
		 * @param delta The policy delta to search
		 */
		public void evaluate(Set<Resource> results, String resultType, PolicyDelta delta);
	}

	private String _resultType;

	private List<QueryTerm> _terms = new ArrayList<QueryTerm>();
	
	/**
	 * Create a new resource query.
	 * @param resultType The type of resource to filter results by.
	 */
	public ResourceQuery(String resultType) {
		_resultType = resultType;
	}

	private static class ResourceQueryTerm implements QueryTerm {
		private PolicyDelta.Condition _condition;

		public ResourceQueryTerm(PolicyDelta.Condition condition) {
			_condition = condition;
		}

		public void evaluate(Set<Resource> results, String resultType, PolicyDelta delta) {
			// A null map means the delta has nothing for this condition and type, so the term adds
			// nothing.
			Map<String, Resource> deltaResults = delta.getResourceMap(_condition, resultType);
			if (deltaResults != null) {
				results.addAll(deltaResults.values());
			}
		}
	}

	/**
	 * Add a new query option for resources of the given condition.
	 * @param condition The type of resource to return
	 */
	public void resourceQuery(PolicyDelta.Condition condition) {
		_terms.add(new ResourceQueryTerm(condition));
	}

	private static class ResourcePrefixQueryTerm implements QueryTerm {
		private PolicyDelta.Condition _condition;
		private String _prefix;

		public ResourcePrefixQueryTerm(PolicyDelta.Condition condition, String prefix) {
			_condition = condition;
			_prefix = prefix;
		}

		public void evaluate(Set<Resource> results, String resultType, PolicyDelta delta) {
			Map<String, Resource> deltaResults = delta.getResourceMap(_condition, resultType);
			if (deltaResults == null) return;

			for (Resource resource : deltaResults.values()) {
				// The match is a case-sensitive prefix test on the resource key.
				if (resource.getKey().startsWith(_prefix)) {
					results.add(resource);
				}
			}
		}
	}

	/**
	 * Add a new query option for resources of the given condition with the given prefix.
	 * @param condition The type of resource to return
	 * @param prefix The resource prefix to filter resources on
	 */
	public void resourcePrefixQuery(PolicyDelta.Condition condition, String prefix) {
		_terms.add(new ResourcePrefixQueryTerm(condition, prefix));
	}

	private static class ResourceRuleQueryTerm implements QueryTerm {
		private PolicyDelta.Condition _condition;
		private String _ruleType;

		public ResourceRuleQueryTerm (
			PolicyDelta.Condition condition, String ruleType)
		{
			_condition = condition;
			_ruleType = ruleType;
		}

		public void evaluate(Set<Resource> results, String resultType, PolicyDelta delta) {
			// The rule type selects rules; the result type then selects which of the resources
			// attached to each rule are kept.
			Map<String, Rule> rules = delta.getRuleMap(_condition, _ruleType);
			if (rules == null) return;

			for (Rule rule : rules.values()) {
				results.addAll(delta.getResourcesAttached(rule, resultType));
			}
		}
	}

	/**
	 * Add a new query option for resources of the given condition with the given rule
	 * type attached.
	 * @param condition The type of resource to return
	 * @param ruleType The type of rule that must be attached to the returned resources
	 */
	public void resourceRuleQuery(PolicyDelta.Condition condition, String ruleType) {
		// ADDED and DELETED compare each resource's attachment lists before and after. The other
		// conditions go through the delta's rule map. Any other condition adds no term.
		switch (condition) {
		case ADDED:
		case DELETED:
			_terms.add(new ResourceRuleAttachQueryTerm(condition, ruleType));
			break;
		case ALL:
		case UNCHANGED:
		case CHANGED:
			_terms.add(new ResourceRuleQueryTerm(condition, ruleType));
			break;
		default:
			break;
		}
		
	}

	private static class ResourceRuleAttachQueryTerm implements QueryTerm {
		private PolicyDelta.Condition _condition;
		private String _ruleType;

		public ResourceRuleAttachQueryTerm (
			PolicyDelta.Condition condition, String ruleType)
		{
			_condition = condition;
			_ruleType = ruleType;
		}

		/**
		 * Only resources in the CHANGED map are examined. A resource missing from either the
		 * before or the after map is skipped, since there is nothing to compare.
		 */
		public void evaluate(Set<Resource> results, String resultType, PolicyDelta delta) {
			Map<String, Resource> changedResources =
				delta.getResourceMap(PolicyDelta.CHANGED, resultType);
			Map<String, Resource> oldResources =
				delta.getBeforeResourceMap(resultType);
			Map<String, Resource> newResources =
				delta.getAfterResourceMap(resultType);
			if (changedResources == null || oldResources == null ||
				newResources == null)
			{
				// Nothing to compare
				return;
			}

			for (String resourceKey : changedResources.keySet()) {
				Resource oldResource = oldResources.get(resourceKey);
				Resource newResource = newResources.get(resourceKey);
				if (oldResource == null || newResource == null) {
					continue;
				}

				/*
				 * Compare the attached rule lists of the old and new resource directly.
				 */
				Map<String, List<String>> oldAttachedRules =
					oldResource.getAttachedRules();
				Map<String, List<String>> newAttachedRules =
					newResource.getAttachedRules();
				List<String> oldRules = oldAttachedRules.get(_ruleType);
				List<String> newRules = newAttachedRules.get(_ruleType);
				switch (_condition) {
				case ADDED:
					// Lists are compared as sets, so order and repeats do not matter. For example,
					// old [a] and new [a, b] count as ADDED; old [a, b] and new [a] do not.
					if (newRules != null && newRules.size() != 0 &&
						!(oldRules != null && oldRules.containsAll(newRules)))
					{
						results.add(newResource);
					}
					break;
				case DELETED:
					if (oldRules != null && oldRules.size() != 0 &&
						!(newRules != null && newRules.containsAll(oldRules)))
					{
						// The after-version of the resource is returned here too, even though the
						// rule was removed from it.
						results.add(newResource);
					}
					break;
				default:
					// resourceRuleQuery builds this term only for ADDED and DELETED.
					throw new IllegalStateException(
						"Unknown resource rule attachment query type");
				}
			}
		}
	}

	/**
	 * Evaluate the query against the delta.
	 * @param delta The delta to search
	 * @return A list of the resources found
	 */
	public Collection<Resource> evaluate(PolicyDelta delta) {
		// The set treats equal keys as the same resource. The first instance added wins, so term
		// order decides which version is returned.
		TreeSet<Resource> results = new TreeSet<Resource>(new SortByKey());
		for (QueryTerm term : _terms) {
			term.evaluate(results, _resultType, delta);
		}
		return results;
	}
}
