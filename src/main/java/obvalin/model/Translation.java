package obvalin.model;

/*
 * Class Translation is for parsing language object sent by the server.
 * */
public class Translation {
    /**
     * Stays null unless parsing fills it. getMessages hands back this same map, so changes to it
     * show here.
     */
    private java.util.Map<String, String> messages;

    public java.util.Map<String, String> getMessages() {
        return messages;
    }
}
