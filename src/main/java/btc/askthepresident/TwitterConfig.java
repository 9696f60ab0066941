/*
 * Holds the four Twitter OAuth strings, the consumer pair and the access pair, as public fields.
 */
package btc.askthepresident;

public class TwitterConfig {

    public String accessToken = "YOUR_TWITTER_ACCESS_TOKEN";
    public String accessSecret = "YOUR_TWITTER_ACCESS_SECRET";
    public String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    public String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
}
