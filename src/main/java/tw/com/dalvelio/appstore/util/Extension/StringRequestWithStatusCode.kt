/*
 * A Volley StringRequest that also passes the HTTP status code to a second callback and can supply
 * its own form params and headers. Each constructor adapts a (success, body, error) lambda into
 * Volley's listeners. On error, the status callback gets the server's code, or 404 when there is
 * no network response. On success, parseNetworkResponse records StatusCode and calls
 * StatusCallBack(true, code) while parsing, before the body reaches the response listener.
 */
package tw.com.dalvelio.appstore.util.Extension

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class StringRequestWithStatusCode : StringRequest {

    private var Params: HashMap<String,String>? = null
    /**
     * Stays -1 until a response is parsed; the error path never updates it.
     */
    var StatusCode=-1
    var StatusCallBack:((Success:Boolean, Code:Int)->Unit)? = null
    var Header: HashMap<String,String>? = null

    /**
     * Reads and writes the same field that getParams returns, so setting it after construction
     * changes the request body.
     */
    var params: HashMap<String, String>?
        get() { return Params }
        set(value) {  Params=value }

    constructor(url : String, response:(Success:Boolean, Response:String?, Error:String?)->Unit, params : HashMap<String,String>?, status:(Success:Boolean, Code:Int) -> Unit) : super(url,
        Response.Listener {
            response(true,it,null)
        },
        Response.ErrorListener {
            // Unlike the other constructors, it uses a safe call here; a missing networkResponse
            // still maps to 404.
            response(false,null,it.toString())
            status(false,it.networkResponse?.statusCode ?: 404)
        },
    ) {
        Params = params
        StatusCallBack = status;
    }

    constructor(method : Int ,url: String, params: HashMap<String, String>?, stringresponse: (Success: Boolean, Response: String?, Error: String?) -> Unit, status: (Success: Boolean, Code: Int) -> Unit) : super(method, url,
        Response.Listener {
            stringresponse(true,it,null)
        },
        Response.ErrorListener {
            // A null error reaches neither callback.
            if(it != null){
                stringresponse(false,null,it.toString())
                if(it.networkResponse != null){
                    status(false,it.networkResponse.statusCode)
                }
                else{
                    status(false,404)
                }
            }
    }) {
        Params = params
        StatusCallBack = status;
    }

    /**
     * This is the only constructor that sets Header.
     */
    constructor(method : Int ,url: String, params: HashMap<String, String>?, header:HashMap<String, String>, stringresponse: (Success: Boolean, Response: String?, Error: String?) -> Unit,
                status: (Success: Boolean, Code: Int) -> Unit) : super(method, url,
        Response.Listener {
            stringresponse(true,it,null)
        },
        Response.ErrorListener {

            if(it != null){
                stringresponse(false,null,it.toString())
                if(it.networkResponse != null){
                    status(false,it.networkResponse.statusCode)
                }
                else{
                    status(false,404)
                }
            }
    }) {
        Params = params
        StatusCallBack = status;
        Header = header;
    }


    /**
     * Volley reads this for the request body; with no Params, it falls back to the superclass
     * default.
     */
    override fun getParams(): MutableMap<String, String>? {
        if(Params != null){
            return Params as HashMap<String, String>
        }
        else{
            return super.getParams()
        }
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        if (response != null) {
            // A null response, or one with no status callback, leaves StatusCode unchanged.
            if(StatusCallBack != null) {
                StatusCode=response.statusCode
                StatusCallBack!!(true,StatusCode)
            }
        }
        return super.parseNetworkResponse(response)
    }
    override fun getHeaders(): MutableMap<String, String> {
        // When set, Header replaces the default headers rather than being merged with them.
        if(Header != null){
            return Header as HashMap<String, String>
        }
        else{
            return super.getHeaders()
        }
    }
}
