package com.alvalix.task;

import org.json.JSONObject;

/******************************************
 *          Implement callback                           
 ******************************************/

public interface TaskCallback {

	/*       Run in activity/fragment thread                 */
	void process(JSONObject result);
}
