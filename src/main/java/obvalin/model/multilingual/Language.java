package obvalin.model.multilingual;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A language the app can be shown in. */
public class Language {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("local_name")
    @Expose
    private String localName;

    @SerializedName("code")
    @Expose
    private String code;

    public String getName() {
        return name;
    }

    public String getLocalName() {
        return localName;
    }

    public String getCode() {
        return code;
    }
}
