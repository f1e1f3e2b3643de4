package com.solralor.common.base;

/**
 * Holds the action type to use for an api call.
 */
public class ApiCallActionBase {

	/**
	 * New instances default to Both, so cached data is shown first and then replaced by data from
	 * the api.
	 */
	private static final ApiCallActionType DEFAULT_ACTION_TYPE = ApiCallActionType.Both;

	/**
	 * Contains action type of the api call.
	 */
	private ApiCallActionType actionType;

	/**
	 * Creates new {@link ApiCallActionBase } with default values.
	 */
	public ApiCallActionBase() {
		setActionType(DEFAULT_ACTION_TYPE);
	}

	/**
	 * Creates new {@link ApiCallActionBase }.
	 *
	 * @param actionType Action type of the api call.
	 */
	public ApiCallActionBase(ApiCallActionType actionType) {
		setActionType(actionType);
	}

	public ApiCallActionType getActionType() {
		return actionType;
	}

	/**
	 * The value is stored as given, including null.
	 */
	public void setActionType(ApiCallActionType actionType) {
		this.actionType = actionType;
	}

	/**
	 * Defines action type of an api call.
	 */
	public enum ApiCallActionType {
		/**
		 * get from cache if exists, otherwise get from api
		 */
		CacheOrApi,

		/**
		 * get from api
		 */
		Api,

		/**
		 * get from cache and after that get from api as well
		 */
		Both,
	}
}
