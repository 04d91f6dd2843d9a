package obvalin.utility.apis;

import obvalin.retrofit2.CommonResponse;

/**
 * Reply of the jungle-maps calls read with a plain retrofit Callback; "data" is converted on demand
 */
public class BaseModel extends CommonResponse {
}
