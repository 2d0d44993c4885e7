/*
 * Defines message IDs for one component as int constants. Each one packs 3 into the top four bits,
 * the shared component_id into bits 12 to 27 and a message number into the low 12 bits. Passed to
 * MessageCatalog, the top nibble selects the pd stem and component_id the three base-40 characters
 * of the bundle name, while the whole value in hex is the key inside that bundle. Message numbers
 * fall in blocks starting at 1, 128, 256 and 384, and two range constants bracket them.
 */
package com.ibm.amos.nls;

/**
 * Component message id definitions class.
 **/

public class pdopmidx
{

	// Constants section

	private static final int component_id = 0x59e4;

	/**
	 * 0x3 << 28 is 0x30000000 and component_id << 12 is 0x059e4000, so this value is 0x359e4001
	 * and its catalog key is the string 359e4001.
	 */
	public static final int opm_s_xml_db_file_polling_interupt =
		((0x3 << 28) | (component_id << 12) | 1);
	public static final int opm_s_xml_db_policy_not_generated =
		((0x3 << 28) | (component_id << 12) | 2);
	public static final int opm_s_xml_db_file_not_saved =
		((0x3 << 28) | (component_id << 12) | 3);
	public static final int opm_m_xml_db_old_parse_file_error =
		((0x3 << 28) | (component_id << 12) | 4);
	public static final int opm_m_xml_db_old_current_file_error =
		((0x3 << 28) | (component_id << 12) | 5);
	public static final int opm_s_filePoll_parameter_error =
		((0x3 << 28) | (component_id << 12) | 6);
	/**
	 * Message number 7 gives key 359e4007. The key comes only from the packed value, so two
	 * constants sharing a low number would share one text, and a new message needs an unused
	 * number.
	 */
	public static final int opm_s_invalid_policy = ((0x3 << 28) | (component_id << 12) | 7);
	public static final int opm_m_invalid_policy_detail =
		((0x3 << 28) | (component_id << 12) | 8);
	public static final int opm_s_policy_serial_error =
		((0x3 << 28) | (component_id << 12) | 9);
	public static final int opm_s_policy_delta_failed =
		((0x3 << 28) | (component_id << 12) | 10);
	public static final int opm_s_update_completed =
		((0x3 << 28) | (component_id << 12) | 11);

	/**
	 * The second block starts at 128, or 0x80, giving 0x359e4080 and key 359e4080; numbers 12 to
	 * 127 are not used.
	 */
	public static final int opm_m_xml_handler_parse_error =
		((0x3 << 28) | (component_id << 12) | 128);
	public static final int opm_s_xml_handler_format_error =
		((0x3 << 28) | (component_id << 12) | 129);
	public static final int opm_s_xml_handler_missing_data =
		((0x3 << 28) | (component_id << 12) | 130);
	public static final int opm_m_xml_handler_mapping_failed =
		((0x3 << 28) | (component_id << 12) | 131);
	public static final int opm_m_handler_mapping_not_found =
		((0x3 << 28) | (component_id << 12) | 132);
	public static final int opm_s_xml_handler_mapping_file_error =
		((0x3 << 28) | (component_id << 12) | 133);
	public static final int opm_s_fatal_error = ((0x3 << 28) | (component_id << 12) | 134);

	/**
	 * The third block starts at 256, or 0x100, which gives key 359e4100, and it runs without gaps
	 * up to 300.
	 */
	public static final int pdosnpm_m_pdosnpm_already_running =
		((0x3 << 28) | (component_id << 12) | 256);
	public static final int pdosnpm_m_unable_to_init_mh =
		((0x3 << 28) | (component_id << 12) | 257);
	public static final int pdosnpm_m_mh_initialized =
		((0x3 << 28) | (component_id << 12) | 258);
	public static final int pdosnpm_m_terminating_cleanly =
		((0x3 << 28) | (component_id << 12) | 259);
	public static final int pdosnpm_m_shutdown = ((0x3 << 28) | (component_id << 12) | 260);
	public static final int pdosnpm_m_mh_shutdown = ((0x3 << 28) | (component_id << 12) | 261);
	public static final int pdosnpm_m_unable_to_shutdown_mh =
		((0x3 << 28) | (component_id << 12) | 262);
	public static final int pdosnpm_m_daemon_cleanup_failed =
		((0x3 << 28) | (component_id << 12) | 263);

	public static final int pdosnpm_m_jvm_started = ((0x3 << 28) | (component_id << 12) | 264);
	public static final int pdosnpm_m_jvm_launch_failed =
		((0x3 << 28) | (component_id << 12) | 265);
	public static final int pdosnpm_m_jvm_exited = ((0x3 << 28) | (component_id << 12) | 266);
	public static final int pdosnpm_m_usage = ((0x3 << 28) | (component_id << 12) | 267);

	/**
	 * The name prefix changes here but the numbering continues from 267; only the low number, not
	 * the name, distinguishes IDs within this component.
	 */
	public static final int npm_m_handler_mapping_config_parse_exception =
		((0x3 << 28) | (component_id << 12) | 268);
	public static final int npm_m_plugin_loader_load_exception =
		((0x3 << 28) | (component_id << 12) | 269);
	public static final int npm_m_plugin_not_loaded =
		((0x3 << 28) | (component_id << 12) | 270);
	public static final int npm_m_java_plugin_class_not_policy_plugin =
		((0x3 << 28) | (component_id << 12) | 271);
	public static final int npm_m_java_plugin_load_exception =
		((0x3 << 28) | (component_id << 12) | 272);
	public static final int npm_m_script_file_not_found =
		((0x3 << 28) | (component_id << 12) | 273);
	public static final int npm_m_script_file_load_error =
		((0x3 << 28) | (component_id << 12) | 274);
	public static final int npm_m_script_file_no_plugin =
		((0x3 << 28) | (component_id << 12) | 275);
	public static final int npm_m_native_policy_manager_starting =
		((0x3 << 28) | (component_id << 12) | 276);
	public static final int npm_m_native_policy_manager_running =
		((0x3 << 28) | (component_id << 12) | 277);
	public static final int npm_m_native_policy_manager_shutting_down =
		((0x3 << 28) | (component_id << 12) | 278);
	public static final int npm_m_native_policy_manager_shut_down =
		((0x3 << 28) | (component_id << 12) | 279);
	public static final int npm_m_error_reading_from_process =
		((0x3 << 28) | (component_id << 12) | 280);
	public static final int npm_m_process_time_limit_exceeded =
		((0x3 << 28) | (component_id << 12) | 281);
	public static final int npm_m_process_exec_error =
		((0x3 << 28) | (component_id << 12) | 282);

	/**
	 * Number 283 continues directly after 282, so every constant, whatever its prefix, shares one
	 * component and one bundle.
	 */
	public static final int pdosnpm_m_jvm_exited_signal =
		((0x3 << 28) | (component_id << 12) | 283);

	public static final int pdosnpm_m_jvm_launch_timeout =
		((0x3 << 28) | (component_id << 12) | 284);
	public static final int npm_m_target_error_retrieving_file =
		((0x3 << 28) | (component_id << 12) | 285);
	public static final int npm_m_target_file_already_exists =
		((0x3 << 28) | (component_id << 12) | 286);
	public static final int npm_m_target_error_updating_file =
		((0x3 << 28) | (component_id << 12) | 287);
	public static final int npm_m_target_error_deleting_file =
		((0x3 << 28) | (component_id << 12) | 288);
	public static final int npm_m_plugin_wrapped_exception =
		((0x3 << 28) | (component_id << 12) | 289);
	public static final int npm_m_reconcile_period_malformed =
		((0x3 << 28) | (component_id << 12) | 290);
	public static final int npm_m_unsupported_charset =
		((0x3 << 28) | (component_id << 12) | 291);
	public static final int npm_m_cannot_encode_string =
		((0x3 << 28) | (component_id << 12) | 292);
	public static final int npm_m_cannot_encode_file_data =
		((0x3 << 28) | (component_id << 12) | 293);
	public static final int npm_m_processing_policy_update =
		((0x3 << 28) | (component_id << 12) | 294);
	public static final int npm_m_periodic_reconciliation_starting =
		((0x3 << 28) | (component_id << 12) | 295);
	public static final int npm_m_triggered_reconciliation_starting =
		((0x3 << 28) | (component_id << 12) | 296);
	public static final int npm_m_periodic_reconciliation_complete =
		((0x3 << 28) | (component_id << 12) | 297);
	public static final int npm_m_triggered_reconciliation_complete =
		((0x3 << 28) | (component_id << 12) | 298);
	public static final int pdosnpm_m_jvm_exited_output =
		((0x3 << 28) | (component_id << 12) | 299);
	/**
	 * Number 300 is 0x12C, giving key 359e412c; toHexString produces lowercase letters, so bundle
	 * keys must be written in lowercase.
	 */
	public static final int npm_m_file_permission_copy_failed =
		((0x3 << 28) | (component_id << 12) | 300);

	/**
	 * The fourth block starts at 384, or 0x180, giving key 359e4180, and runs to 406, which is
	 * 0x196.
	 */
	public static final int npm_m_fsacl_file_owner_entry_found =
		((0x3 << 28) | (component_id << 12) | 384);

	public static final int npm_m_fsacl_file_owning_group_entry_found =
		((0x3 << 28) | (component_id << 12) | 385);

	public static final int npm_s_success = ((0x3 << 28) | (component_id << 12) | 386);
	public static final int npm_s_policy_reconciled =
		((0x3 << 28) | (component_id << 12) | 387);
	public static final int npm_s_policy_not_compliant =
		((0x3 << 28) | (component_id << 12) | 388);

	public static final int npm_m_user_does_not_exist =
		((0x3 << 28) | (component_id << 12) | 389);

	public static final int npm_m_group_does_not_exist =
		((0x3 << 28) | (component_id << 12) | 390);

	public static final int npm_m_target_filesystem_read_only =
		((0x3 << 28) | (component_id << 12) | 391);
	public static final int npm_m_target_permission_denied =
		((0x3 << 28) | (component_id << 12) | 392);
	public static final int npm_m_target_filesystem_no_acl_support =
		((0x3 << 28) | (component_id << 12) | 393);
	public static final int npm_m_target_file_does_not_exist =
		((0x3 << 28) | (component_id << 12) | 394);
	public static final int npm_m_target_unable_to_open_file =
		((0x3 << 28) | (component_id << 12) | 395);
	public static final int npm_m_target_unable_to_update_ownership =
		((0x3 << 28) | (component_id << 12) | 396);
	public static final int npm_m_target_unable_to_update_special_bits =
		((0x3 << 28) | (component_id << 12) | 397);
	public static final int npm_m_target_unable_to_retrieve_file_acl =
		((0x3 << 28) | (component_id << 12) | 398);
	public static final int npm_m_target_unable_to_apply_file_acl =
		((0x3 << 28) | (component_id << 12) | 399);
	public static final int npm_m_target_generic_system_error =
		((0x3 << 28) | (component_id << 12) | 400);
	public static final int npm_m_file_ownership_on_file_and_acl =
		((0x3 << 28) | (component_id << 12) | 401);
	public static final int npm_m_file_group_ownership_on_file_and_acl =
		((0x3 << 28) | (component_id << 12) | 402);
	public static final int npm_m_unknown_file_special_bits =
		((0x3 << 28) | (component_id << 12) | 403);
	public static final int npm_s_aix_audit_class_limit =
		((0x3 << 28) | (component_id << 12) | 404);
	public static final int npm_m_file_spec_includes_non_leaf_wildcards =
		((0x3 << 28) | (component_id << 12) | 405);
	public static final int npm_m_unsupported_acl_entry_type =
		((0x3 << 28) | (component_id << 12) | 406);

	/**
	 * Same value as the first constant, 0x359e4001. Every constant here is positive because a top
	 * nibble of 3 leaves the sign bit clear, so plain int comparisons against this and
	 * biggest_opm_message_id order IDs by message number.
	 */
	public static final int smallest_opm_message_id = opm_s_xml_db_file_polling_interupt;

	/**
	 * Message number 3971 is 0xF83, giving 0x359e4f83. It stays below 4096, so it does not spill
	 * into the component bits, and no message constant in this class uses it.
	 */
	public static final int biggest_opm_message_id =
		((0x3 << 28) | (component_id << 12) | 3971);
}
