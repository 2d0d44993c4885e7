package com.ibm.amos.agent.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A union of terms, usable against either a delta or a single policy. Results are sorted by key,
 * and each rule key appears once.
 */
public class RuleQuery {
	/**
	 * Sort Rules by key.
	 */
	private static class SortByKey implements Comparator<Rule> {

		public int compare(Rule rule1, Rule rule2) {
			return rule1.getKey().compareTo(rule2.getKey());
		}
	}

	private static interface QueryTerm {
		/**
		 * Execute the query using the given policy delta and place the
		 * results in the given set.
		 * @param results The set to place the results in
		 * @param delta The policy delta to search
		 */
		public void evaluate(Set<Rule> results, String ruleType, PolicyDelta delta);

		/**
		 * Execute the query using the given policy and place the
		 * results in the given set.
		 * @param results The set to place the results in
		 * @param policy The policy to search
		 */
		public void evaluate(Set<Rule> results, String ruleType, Policy policy);
	}

	private String _resultType;

	private List<QueryTerm> _terms = new ArrayList<QueryTerm>();

	public RuleQuery(String resultType) {
		_resultType = resultType;
	}

	private static class RuleQueryTerm implements QueryTerm {
		private PolicyDelta.Condition _condition;

		public RuleQueryTerm(PolicyDelta.Condition condition) {
			_condition = condition;
		}

		public void evaluate(Set<Rule> results, String resultType, PolicyDelta delta) {
			Map<String, Rule> deltaResults = delta.getRuleMap(_condition, resultType);
			if (deltaResults != null) {
				results.addAll(deltaResults.values());
			}
		}

		public void evaluate(Set<Rule> results, String resultType, Policy policy) {
			// ruleMap is keyed by rule type, then by rule key.
			if (policy.ruleMap == null) return;

			Map<String, Rule> rules = policy.ruleMap.get(resultType);
			if (rules != null) {
				results.addAll(rules.values());
			}
		}
	}

	public void ruleQuery(PolicyDelta.Condition condition) {
		_terms.add(new RuleQueryTerm(condition));
	}

	private static class RuleAttachmentQueryTerm implements QueryTerm {
		private PolicyDelta.Condition _condition;
		private String _resourceType;

		public RuleAttachmentQueryTerm(PolicyDelta.Condition condition, String resourceType) {
			_condition = condition;
			_resourceType = resourceType;
		}

		public void evaluate(Set<Rule> results, String ruleType, PolicyDelta delta) {
			Map<String, Resource> resources = delta.getResourceMap(_condition, _resourceType);
			if (resources == null) return;

			for (Resource resource : resources.values()) {
				Map<String, List<String>> attachedRules = resource.getAttachedRules();
				if (attachedRules == null) continue;

				// ruleType here is the query's result type, passed in by evaluate.
				if (attachedRules.containsKey(ruleType)) {
					List<String> ruleKeys = attachedRules.get(ruleType);
					for (String ruleKey : ruleKeys) {
						// The new policy is tried first. A rule only in the old policy, such as
						// one attached to a deleted resource, is still found there. Keys found in
						// neither are dropped.
						Rule rule = delta.newPolicy.getRule(ruleType, ruleKey);
						if (rule == null) {
							rule = delta.oldPolicy.getRule(ruleType, ruleKey);
						}
						if (rule != null) {
							results.add(rule);
						}
					}
				}
			}
		}

		/**
		 * Against a single policy the condition is ignored, and every resource of the type is
		 * searched.
		 */
		public void evaluate(Set<Rule> results, String ruleType, Policy policy) {
			if (policy.resourceMap == null) return;

			Map<String, Resource> resources = policy.resourceMap.get(_resourceType);
			if (resources == null) return;

			for (Resource resource : resources.values()) {
				Map<String, List<String>> attachedRules = resource.getAttachedRules();
				if (attachedRules == null) continue;

				if (attachedRules.containsKey(ruleType)) {
					List<String> ruleKeys = attachedRules.get(ruleType);
					for (String ruleKey : ruleKeys) {
						Rule rule = policy.getRule(ruleType, ruleKey);
						if (rule != null) {
							results.add(rule);
						}
					}
				}
			}
		}
	}

	/**
	 * Add a new query option for rules of the result type which are attached
	 * to resources of the given condition and resource type.
	 * @param condition The condition of the resources whose attached rules we search
	 * @param resourceType The type of resource whose attached rules we search
	 */
	public void resourceRuleQuery(PolicyDelta.Condition condition, String resourceType) {
		// Unsupported conditions fail here when the query is built, not when it is evaluated.
		switch (condition) {
		case ADDED:
		case DELETED:
		case ALL:
			_terms.add(new RuleAttachmentQueryTerm(condition, resourceType));
			break;
		default:
			throw new IllegalArgumentException("Can't create resource-rule queries of type " + condition + " yet.");
		}

	}

	/**
	 * Evaluate the query against a policy delta.
	 * @param delta The delta to search
	 * @return A list of the rules found
	 */
	public Collection<Rule> evaluate(PolicyDelta delta) {
		// The same rule attached to several resources is returned once.
		TreeSet<Rule> results = new TreeSet<Rule>(new SortByKey());
		for (QueryTerm term : _terms) {
			term.evaluate(results, _resultType, delta);
		}
		return results;
	}

	/**
	 * Evaluate the query against a policy.
	 * @param policy The policy to search
	 * @return A list of the rules found
	 */
	public Collection<Rule> evaluate(Policy policy) {
		TreeSet<Rule> results = new TreeSet<Rule>(new SortByKey());
		for (QueryTerm term : _terms) {
			term.evaluate(results, _resultType, policy);
		}
		return results;
	}
}
