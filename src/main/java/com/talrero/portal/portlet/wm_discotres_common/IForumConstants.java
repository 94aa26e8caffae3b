/*
 * Holds the shared string keys, type identifiers and right sets that the forum code uses to name
 * things and their properties. Four xtype strings tell categories, forums, topics and messages
 * apart. The PROPERTIES_ sets group the stored property keys by the kind of thing that holds them.
 * The UPWARD_PROPAGATED_ sets list the added and removed counter keys and the last-message keys.
 * The String arrays give ordered column lists for views and reports, each with a matching
 * key-column array where one exists.
 */
package com.talrero.portal.portlet.wm_discotres_common;

import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Fields of an interface are implicitly public, static and final, so the constants without those
 * words are shared in the same way as those with them.
 */
public interface IForumConstants {
	// xtypes
	public String XTYPE_CATEGORY = "wm_xt_discotres_category";
	/**
	 * Each xtype string lines up with one PROPERTIES_ set below: category, forum, topic and
	 * message.
	 */
	public String XTYPE_FORUM = "wm_xt_discotres_forum";
	public String XTYPE_TOPIC = "wm_xt_discotres_topic";
	public String XTYPE_MESSAGE = "wm_xt_discotres_message";

	// right sets
	public IRightSet RIGHTS_ADMINISTRATOR = IAccessRight.ALL_RIGHTS;
	/**
	 * The moderator set {0, 2, 3} contains the contributor set {0, 2}, which contains the
	 * spectator set {0}, so each lower role holds a subset of the next role's rights; the
	 * administrator takes the platform's full set instead of listing indices.
	 */
	public IRightSet RIGHTS_MODERATOR = new RightSet(0, 2, 3);
	public IRightSet RIGHTS_CONTRIBUTOR = new RightSet(0, 2);
	/**
	 * Built from an explicit int array rather than the argument list used on the two lines above;
	 * it holds the single index 0.
	 */
	public IRightSet RIGHTS_SPECTATOR = new RightSet(new int [] {
		0
	});

	// view augmented properties
	public static final String PROPERTY_TOPIC_ID = "topicID";
	/**
	 * The id, created and modified keys appear only in the view field arrays, never in the
	 * per-type PROPERTIES_ sets.
	 */
	public static final String PROPERTY_MESSAGE_ID = "messageID";
	public static final String PROPERTY_FORUM_ID = "forumID";
	public static final String PROPERTY_CREATED = "created";
	public static final String PROPERTY_MODIFIED = "modified";

	// category properties
	public static final String PROPERTY_TOTAL_FORUMS = "totalForums";
	/**
	 * The topic and message totals and the two last-message keys are shared by the category, forum
	 * and topic sets under the same names.
	 */
	public static final String PROPERTY_TOTAL_TOPICS = "totalTopics";
	public static final String PROPERTY_TOTAL_MESSAGES = "totalMessages";
	public static final String PROPERTY_LAST_MESSAGE_DATE = "lastMessageDate";
	public static final String PROPERTY_LAST_MESSAGE_AUTHOR = "lastMessageAuthor";
	/**
	 * The five allow flags belong to both the category and forum sets but to neither the topic nor
	 * the message set.
	 */
	public static final String PROPERTY_ALLOW_UNMODERATED = "allowUnmoderated";
	public static final String PROPERTY_ALLOW_EMAIL = "allowEmail";
	public static final String PROPERTY_ALLOW_ATTACHMENTS = "allowAttachments";
	public static final String PROPERTY_ALLOW_HTML = "allowHTML";
	public static final String PROPERTY_ALLOW_RATINGS = "allowRatings";

	// topic properties
	public static final String PROPERTY_TOTAL_RATING = "totalRating";
	/**
	 * Rating and vote totals belong to both the topic and message sets and to both view field
	 * arrays.
	 */
	public static final String PROPERTY_TOTAL_VOTES = "totalVotes";
	public static final String PROPERTY_TOPIC_MESSAGE = "topicMessage";
	public static final String PROPERTY_AUTHOR = "author";
	/**
	 * The pending flag is kept by both topics and messages.
	 */
	public static final String PROPERTY_PENDING = "pending";

	// message properties
	public static final String PROPERTY_MESSAGE = "message";
	/**
	 * Used only by the message set and the message view fields.
	 */
	public static final String PROPERTY_RETRACTION_REQUESTED = "retractionRequested";

	// augmentation propagation properties
	public static final String PROPERTY_ADDED_FORUMS = "addedForums";
	/**
	 * These added and removed keys appear only in the upward-propagated sets, never in the stored
	 * PROPERTIES_ sets.
	 */
	public static final String PROPERTY_ADDED_TOPICS = "addedTopics";
	public static final String PROPERTY_ADDED_MESSAGES = "addedMessages";
	public static final String PROPERTY_REMOVED_FORUMS = "removedForums";
	public static final String PROPERTY_REMOVED_TOPICS = "removedTopics";
	public static final String PROPERTY_REMOVED_MESSAGES = "removedMessages";

	// non-augmented properties
	public static final String PROPERTY_ATTACHMENTS = "attachments";

	// internal-use-only dynamics
	public static final String PROPERTY_DYNAMIC_DEPTH_SPACER = "depthSpacer";
	public static final String PROPERTY_DYNAMIC_PENDING_STATUS = "pendingStatus";
	public static final String PROPERTY_DYNAMIC_RETRACTION_REQUESTED_STATUS = "retractionRequestedStatus";
	public static final String PROPERTY_DYNAMIC_RATING = "rating";
	public static final String PROPERTY_DYNAMIC_LAST_POST = "lastPost";
	/**
	 * Holds the same string as PROPERTY_CREATED, so a lookup by either constant reaches the same
	 * key.
	 */
	public static final String PROPERTY_DYNAMIC_CREATED = "created";

	// facade-use-only dynamics
	public static final String PROPERTY_DYNAMIC_FORUM_NAME = "forumName";
	/**
	 * Name and URI keys come in pairs for forum, topic, message and author; none of them is used
	 * by the sets or arrays here.
	 */
	public static final String PROPERTY_DYNAMIC_FORUM_URI = "forumURI";
	public static final String PROPERTY_DYNAMIC_TOPIC_NAME = "topicName";
	public static final String PROPERTY_DYNAMIC_TOPIC_URI = "topicURI";
	public static final String PROPERTY_DYNAMIC_MESSAGE_NAME = "messageName";
	public static final String PROPERTY_DYNAMIC_MESSAGE_URI = "messageURI";
	public static final String PROPERTY_DYNAMIC_AUTHOR_NAME = "authorName";
	public static final String PROPERTY_DYNAMIC_AUTHOR_URI = "authorURI";

	// search-use only dynamics
	public static final String PROPERTY_KEYWORDS = "keywords";

	// property name sets (useful for iteration)
	public static final Set<String> PROPERTIES_CATEGORY = new HashSet<String>(Arrays.asList(new String [] {
		PROPERTY_TOTAL_FORUMS,
		PROPERTY_TOTAL_TOPICS,
		PROPERTY_TOTAL_MESSAGES,
		PROPERTY_LAST_MESSAGE_DATE,
		PROPERTY_LAST_MESSAGE_AUTHOR,
		PROPERTY_ALLOW_UNMODERATED,
		PROPERTY_ALLOW_EMAIL,
		PROPERTY_ALLOW_ATTACHMENTS,
		PROPERTY_ALLOW_HTML,
		PROPERTY_ALLOW_RATINGS
	}));
	/**
	 * The forum set is the category set without totalForums, giving 9 keys against 10.
	 */
	public static final Set<String> PROPERTIES_FORUM = new HashSet<String>(Arrays.asList(new String [] {
		PROPERTY_TOTAL_TOPICS,
		PROPERTY_TOTAL_MESSAGES,
		PROPERTY_LAST_MESSAGE_DATE,
		PROPERTY_LAST_MESSAGE_AUTHOR,
		PROPERTY_ALLOW_UNMODERATED,
		PROPERTY_ALLOW_EMAIL,
		PROPERTY_ALLOW_ATTACHMENTS,
		PROPERTY_ALLOW_HTML,
		PROPERTY_ALLOW_RATINGS
	}));
	/**
	 * Unlike the forum set, the topic set has no allow flags or topic total; it adds rating,
	 * votes, the topic message, the author and pending.
	 */
	public static final Set<String> PROPERTIES_TOPIC = new HashSet<String>(Arrays.asList(new String [] {
		PROPERTY_TOTAL_MESSAGES,
		PROPERTY_TOTAL_RATING,
		PROPERTY_TOTAL_VOTES,
		PROPERTY_LAST_MESSAGE_DATE,
		PROPERTY_LAST_MESSAGE_AUTHOR,
		PROPERTY_TOPIC_MESSAGE,
		PROPERTY_AUTHOR,
		PROPERTY_PENDING
	}));
	/**
	 * The message set carries no totals or last-message keys, only rating, votes, text, author,
	 * pending and the retraction flag.
	 */
	public static final Set<String> PROPERTIES_MESSAGE = new HashSet<String>(Arrays.asList(new String [] {
		PROPERTY_TOTAL_RATING,
		PROPERTY_TOTAL_VOTES,
		PROPERTY_MESSAGE,
		PROPERTY_AUTHOR,
		PROPERTY_PENDING,
		PROPERTY_RETRACTION_REQUESTED
	}));

	// upward propagated property name sets
	public static final Set<String> UPWARD_PROPAGATED_PROPERTIES_CATEGORY = new HashSet<String>(Arrays.asList(new String [] {
		PROPERTY_ADDED_FORUMS,
		PROPERTY_ADDED_TOPICS,
		PROPERTY_ADDED_MESSAGES,
		PROPERTY_REMOVED_FORUMS,
		PROPERTY_REMOVED_TOPICS,
		PROPERTY_REMOVED_MESSAGES,
		PROPERTY_LAST_MESSAGE_DATE,
		PROPERTY_LAST_MESSAGE_AUTHOR
	}));
	/**
	 * This is the category's upward set without the two forum counters, so only topic and message
	 * counts and the last-message values are listed.
	 */
	public static final Set<String> UPWARD_PROPAGATED_PROPERTIES_FORUM = new HashSet<String>(Arrays.asList(new String [] {
		PROPERTY_ADDED_TOPICS,
		PROPERTY_ADDED_MESSAGES,
		PROPERTY_REMOVED_TOPICS,
		PROPERTY_REMOVED_MESSAGES,
		PROPERTY_LAST_MESSAGE_DATE,
		PROPERTY_LAST_MESSAGE_AUTHOR
	}));
	/**
	 * Same six keys as the forum's upward set, including the added and removed topic counters.
	 */
	public static final Set<String> UPWARD_PROPAGATED_PROPERTIES_TOPIC = new HashSet<String>(Arrays.asList(new String [] {
		PROPERTY_ADDED_TOPICS,
		PROPERTY_ADDED_MESSAGES,
		PROPERTY_REMOVED_TOPICS,
		PROPERTY_REMOVED_MESSAGES,
		PROPERTY_LAST_MESSAGE_DATE,
		PROPERTY_LAST_MESSAGE_AUTHOR
	}));

	// property name arrays
	public static final String [] MESSAGE_VIEW_FIELDS = new String [] {
		PROPERTY_MESSAGE_ID,
		PROPERTY_FORUM_ID,
		PROPERTY_TOPIC_ID,
		PROPERTY_MESSAGE,
		PROPERTY_AUTHOR,
		PROPERTY_PENDING,
		PROPERTY_RETRACTION_REQUESTED,
		PROPERTY_TOTAL_RATING,
		PROPERTY_TOTAL_VOTES,
		PROPERTY_CREATED,
		PROPERTY_MODIFIED
	};

	/**
	 * Arrays keep their order, unlike the sets above; here the key column topicID comes second,
	 * after forumID, whereas messageID leads the message view.
	 */
	public static final String [] TOPIC_VIEW_FIELDS = new String [] {
		PROPERTY_FORUM_ID,
		PROPERTY_TOPIC_ID,
		PROPERTY_TOPIC_MESSAGE,
		PROPERTY_AUTHOR,
		PROPERTY_PENDING,
		PROPERTY_TOTAL_RATING,
		PROPERTY_TOTAL_VOTES,
		PROPERTY_LAST_MESSAGE_AUTHOR,
		PROPERTY_LAST_MESSAGE_DATE,
		PROPERTY_TOTAL_MESSAGES,
		PROPERTY_CREATED,
		PROPERTY_MODIFIED
	};

	/**
	 * Each report array lists its grouping columns first, then the message and topic totals.
	 */
	public static final String [] REPORT_MESSAGES_BY_FORUM_FIELDS = new String [] {
		PROPERTY_FORUM_ID,
		PROPERTY_TOTAL_MESSAGES,
		PROPERTY_TOTAL_TOPICS
	};

	public static final String [] REPORT_MESSAGES_BY_AUTHOR_FIELDS = new String [] {
		PROPERTY_AUTHOR,
		PROPERTY_TOTAL_MESSAGES,
		PROPERTY_TOTAL_TOPICS
	};

	public static final String [] REPORT_MESSAGES_BY_FORUM_AUTHOR_FIELDS = new String [] {
		PROPERTY_FORUM_ID,
		PROPERTY_AUTHOR,
		PROPERTY_TOTAL_MESSAGES,
		PROPERTY_TOTAL_TOPICS
	};

	/**
	 * Same columns as the forum-author report with the grouping order reversed, author first.
	 */
	public static final String [] REPORT_MESSAGES_BY_AUTHOR_FORUM_FIELDS = new String [] {
		PROPERTY_AUTHOR,
		PROPERTY_FORUM_ID,
		PROPERTY_TOTAL_MESSAGES,
		PROPERTY_TOTAL_TOPICS
	};

	/**
	 * Each MESSAGES_BY_ array has a _KEY_FIELDS array further down that equals its leading
	 * columns, for example {forumID} ahead of totalMessages.
	 */
	public static final String [] MESSAGES_BY_FORUM_FIELDS = new String [] {
		PROPERTY_FORUM_ID,
		PROPERTY_TOTAL_MESSAGES
	};

	public static final String [] MESSAGES_BY_AUTHOR_FIELDS = new String [] {
		PROPERTY_AUTHOR,
		PROPERTY_TOTAL_MESSAGES
	};

	public static final String [] MESSAGES_BY_FORUM_AUTHOR_FIELDS = new String [] {
		PROPERTY_FORUM_ID,
		PROPERTY_AUTHOR,
		PROPERTY_TOTAL_MESSAGES
	};

	public static final String [] MESSAGES_BY_AUTHOR_FORUM_FIELDS = new String [] {
		PROPERTY_AUTHOR,
		PROPERTY_FORUM_ID,
		PROPERTY_TOTAL_MESSAGES
	};

	/**
	 * The TOPICS_BY_ arrays follow the same pattern with totalTopics as the single count column.
	 */
	public static final String [] TOPICS_BY_FORUM_FIELDS = new String [] {
		PROPERTY_FORUM_ID,
		PROPERTY_TOTAL_TOPICS
	};

	public static final String [] TOPICS_BY_AUTHOR_FIELDS = new String [] {
		PROPERTY_AUTHOR,
		PROPERTY_TOTAL_TOPICS
	};

	public static final String [] TOPICS_BY_FORUM_AUTHOR_FIELDS = new String [] {
		PROPERTY_FORUM_ID,
		PROPERTY_AUTHOR,
		PROPERTY_TOTAL_TOPICS
	};

	public static final String [] TOPICS_BY_AUTHOR_FORUM_FIELDS = new String [] {
		PROPERTY_AUTHOR,
		PROPERTY_FORUM_ID,
		PROPERTY_TOTAL_TOPICS
	};

	/**
	 * A message view row is keyed by messageID alone.
	 */
	public static final String [] MESSAGE_VIEW_KEY_FIELDS = new String [] {
		PROPERTY_MESSAGE_ID
	};

	/**
	 * Keyed by topicID alone, even though forumID is listed before it in the topic view fields.
	 */
	public static final String [] TOPIC_VIEW_KEY_FIELDS = new String [] {
		PROPERTY_TOPIC_ID
	};

	public static final String [] MESSAGES_BY_FORUM_KEY_FIELDS = new String [] {
		PROPERTY_FORUM_ID
	};

	public static final String [] MESSAGES_BY_AUTHOR_KEY_FIELDS = new String [] {
		PROPERTY_AUTHOR
	};

	/**
	 * The order forumID then author matches the first two columns of
	 * MESSAGES_BY_FORUM_AUTHOR_FIELDS.
	 */
	public static final String [] MESSAGES_BY_FORUM_AUTHOR_KEY_FIELDS = new String [] {
		PROPERTY_FORUM_ID,
		PROPERTY_AUTHOR
	};

	public static final String [] MESSAGES_BY_AUTHOR_FORUM_KEY_FIELDS = new String [] {
		PROPERTY_AUTHOR,
		PROPERTY_FORUM_ID
	};

	public static final String [] TOPICS_BY_FORUM_KEY_FIELDS = new String [] {
		PROPERTY_FORUM_ID
	};

	public static final String [] TOPICS_BY_AUTHOR_KEY_FIELDS = new String [] {
		PROPERTY_AUTHOR
	};

	public static final String [] TOPICS_BY_FORUM_AUTHOR_KEY_FIELDS = new String [] {
		PROPERTY_FORUM_ID,
		PROPERTY_AUTHOR
	};

	/**
	 * Author then forumID, matching the leading columns of TOPICS_BY_AUTHOR_FORUM_FIELDS.
	 */
	public static final String [] TOPICS_BY_AUTHOR_FORUM_KEY_FIELDS = new String [] {
		PROPERTY_AUTHOR,
		PROPERTY_FORUM_ID
	};
}
