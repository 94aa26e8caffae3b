package com.talrero.portal.portlet.wm_xt_skin.resources;

import java.util.ListResourceBundle;

/**
 * Map setting default alt titles for portal ui images.
 */
public class SkinDefaults extends ListResourceBundle {
    /**
     * Keys are exact, case-sensitive strings that include the alt/ prefix and the .gif extension.
     * So alt/delete.gif and alt/Icon_Delete.gif are separate entries that both yield Delete, while
     * alt/Delete.gif or alt/delete.png would not be found. Several images share text, for example
     * alt/collapse.gif and alt/titlebar-col.gif both give Collapse, so texts need not be unique.
     * Keys must be unique, because a repeated key silently keeps only the later value once
     * ListResourceBundle builds its lookup map.
     */
    @Override
    protected Object[][] getContents() {
        // The array is built anew on every call, but ListResourceBundle calls getContents only on
        // the first lookup and then serves its cached map, so a bundle instance never rereads the
        // table. If the bundle is loaded through ResourceBundle.getBundle under this class's name,
        // a locale-specific class with a language suffix would override individual keys and fall
        // back to these values for the rest. A row with a null key or value makes that first
        // lookup throw NullPointerException.
        return new Object[][] {

            /* Misc */
            { "alt/logo.gif",                          "My webMethods Server" },
            { "alt/powered_by.gif",                    "Powered by webMethods" },

            { "alt/collapse.gif",                      "Collapse" },
            { "alt/delete.gif",                        "Delete" },
            { "alt/expand.gif",                        "Expand" },
            { "alt/maximize.gif",                      "Maximize" },
            { "alt/restore.gif",                       "Restore" },
            { "alt/minimize.gif",                      "Minimize" },
            { "alt/move.gif",                          "Move" },
            { "alt/up.gif",                            "Up" },
            { "alt/down.gif",                          "Down" },
            { "alt/portlet-display-options.gif",       "Display Options" },
            { "alt/add-to-home-page.gif",              "Add to Custom Page" },
            { "alt/bookmark.gif",                      "Add to My Favorites" },
            { "alt/comments.gif",                      "Comments" },
            { "alt/help.gif",                          "Help" },
            { "alt/permissions.gif",                   "Permissions" },
            { "alt/properties.gif",                    "Properties" },
            { "alt/sethome.gif",                       "Set as My Home Page" },
            { "alt/send.gif",                          "Email this Page" },
            { "alt/subscribe.gif",                     "Subscription" },
            { "alt/view.gif",                          "View Content" },
            { "alt/popup-menu.gif",                    "Popup Menu" },
            { "alt/tools.gif",                         "Tools" },

            { "alt/titlebar-col.gif",                  "Collapse" },
            { "alt/titlebar-delete.gif",               "Delete" },
            { "alt/titlebar-exp.gif",                  "Expand" },
            { "alt/titlebar-max.gif",                  "Maximize" },
            { "alt/titlebar-min.gif",                  "Minimize" },
            { "alt/titlebar-props.gif",                "Popup Menu" },

            { "alt/ascending.gif",                     "Ascending"},
            { "alt/descending.gif",                    "Descending"},
            { "alt/sortable.gif",                      "Sortable"},
            { "alt/select-all.gif",                    "Select All"},
            { "alt/select-none.gif",                   "Select None"},

            { "alt/required.gif",                      "Required"},
            { "alt/versioned.gif",                     "Versioned"},
            { "alt/versioned_locked.gif",              "Versioned & Checked-Out"},
            { "alt/deleted.gif",                       "Deleted"},
            { "alt/calendar.gif",                      "Select Date"},
            { "alt/error.gif",                         "Error"},


            /* Status Icons */
            { "alt/Status_Green.gif",                  "Normal Status"},
            { "alt/Status_Orange.gif",                 "Out of Compliance"},
            { "alt/Status_Yellow.gif",                 "Statistically Abnormal"},
            { "alt/Status_Red.gif",                    "Out of Compliance"},
            { "alt/Status_NoData.gif",                 "No Data Available"},


            /* Reporting */
            { "alt/Icon_StatusColumn.gif",             "Status"},
            { "alt/Icon_URL.gif",                      "URL"},

            /* Trees */
            { "alt/T-KPIItem.gif",                     "KPI"},
            { "alt/T-MonitoredItem.gif",               "Monitored Item"},
            { "alt/T-ProcessStep.gif",                 "Process Step"},
            { "alt/T-TrackedProcess.gif",              "Tracked Process"},
            { "alt/T-Process.gif",                     "Process"},
            { "alt/T-VirtualService.gif",              "Virtual Service"},
            { "alt/T-Folder.gif",                      "Folder"},
            { "alt/T-Dimension.gif",                   "KPI Dimension"},


            { "alt/Icon_Folder.gif",                   "Folder" },
            { "alt/Icon_Rule.gif",                     "Rule" },
            { "alt/Icon_RuleViolation.gif",            "Rule Violation" },
            { "alt/Icon_Fingerprint.gif",              "Fingerprint" },
            { "alt/Icon_CriticalFingerprint.gif",      "Critical Fingerprint" },
            { "alt/Icon_MonitorDetail.gif",            "Monitor Detail" },
            { "alt/Icon_ViewDetail.gif",               "View Detail" },
            { "alt/Icon_Edit.gif",                     "Edit" },
            { "alt/Icon_Delete.gif",                   "Delete" },
            { "alt/Icon_Locked.gif",                   "Locked" },
            { "alt/Icon_Unlocked.gif",                 "Unlocked" },
            { "alt/Icon_Resubmit.gif",                 "Resubmit" },
            { "alt/Icon_Rollback.gif",                 "Rollback" },
            { "alt/Icon_Save.gif",                     "Save" },
            { "alt/Icon_InstanceDetail.gif",           "Instance Detail" },
            { "alt/Icon_Copy.gif",                     "Copy" },
            { "alt/Icon_Open.gif",                     "Open" },
            { "alt/Icon_SelectAll.gif",                "Select All" },
            { "alt/Icon_SelectAll_Disabled.gif",       "Cannot Select All" },
            { "alt/Icon_DeselectAll.gif",              "Deselect All" },
            { "alt/Icon_DeelectAll_Disabled.gif",      "Cannot Deselect All" },
            { "alt/Icon_Enabled.gif",                  "Enabled" },
            { "alt/Icon_Disabled.gif",                 "Disabled" },
            { "alt/Icon_Menu.gif",                     "Menu" },
            { "alt/Icon_SixSigma.gif",                 "Six Sigma" },
            { "alt/Icon_Calendar.gif",                 "Calendar" },
            { "alt/Icon_Error.gif",                    "Error" },
            { "alt/Icon_ProcessAnalytics.gif",         "Process Analytics" },
            { "alt/Icon_Info.gif",                     "Information" },
            { "alt/Icon_Trend_StayingAboveMean.gif",   "Staying Above Mean" },
            { "alt/Icon_Trend_StayingLongerAboveMean.gif",       "Staying Longer Above Mean" },
            { "alt/Icon_Trend_AboveNormal.gif",        "Above Normal" },
            { "alt/Icon_Trend_WayAboveNormal.gif",     "Way Above Normal" },
            { "alt/Icon_Trend_SlopeAboveNormal.gif",   "Slope Above Normal" },
            { "alt/Icon_Trend_SlopeWayAboveNormal.gif",  "Slope Way Above Normal" },
            { "alt/Icon_Trend_StayingInUpwardTrend.gif",   "Staying In Upward Trend" },
            { "alt/Icon_Trend_StayingLongerInUpwardTrend.gif",    "Staying Longer In Upward Trend" },
            { "alt/Icon_Trend_StayingBelowMean.gif",   "Staying Below Mean" },
            { "alt/Icon_Trend_StayingLongerBelowMean.gif",   "Staying Longer Below Mean" },
            { "alt/Icon_Trend_StayingBelowNormal.gif",   "Staying Below Normal" },
            { "alt/Icon_Trend_BelowNormal.gif",        "Below Normal" },
            { "alt/Icon_Trend_WayBelowNormal.gif",     "Way Below Normal" },
            { "alt/Icon_Trend_SlopeBelowNormal.gif",   "Slope Below Normal" },
            { "alt/Icon_Trend_SlopeWayBelowNormal.gif",   "Slope Way Below Normal" },
            { "alt/Icon_Trend_StayingInDownwardTrend.gif",   "Staying In Downward Trend" },
            { "alt/Icon_Trend_StayingLongerInDownwardTrend.gif",   "Staying Longer In Downward Trend" },
            { "alt/Icon_Play.gif",                     "Play" },
            { "alt/Icon_Stop.gif",                     "Stop" },


            { "alt/Icon_SM_Broker.gif",                "Broker" },
            { "alt/Icon_SM_RemoteBroker.gif",          "Remote Broker" },
            { "alt/Icon_SM_BrokerClient.gif",          "Broker Client" },
            { "alt/Icon_SM_Certificate.gif",           "Certificate" },
            { "alt/Icon_Document.gif",                 "Document" },
            { "alt/Icon_ESPBus.gif",                   "ESP Bus" },
            { "alt/Icon_SM_GatewayConnection.gif",     "Gateway Connection" },

            { "alt/Icon_SM_DoorOverlay.gif",           "Gateway" },
            { "alt/Icon_SM_BowOverlay.gif",            "Certificate OK" },
            { "alt/Icon_SM_RedCircle.gif",             "Certificate Locked" },


            { "alt/Icon_LG_Broker.gif",                "Broker" },
            { "alt/Icon_LG_RemoteBroker.gif",          "Remote Broker" },
            { "alt/Icon_LG_BrokerClient.gif",          "Broker Client" },
            { "alt/Icon_SpinningGear.gif",             "Spinning Gear" },
            { "alt/Icon_LG_Certificate.gif",           "Certificate" },
            { "alt/Icon_LG_DoorOverlay.gif",           "Gateway" },
            { "alt/Icon_LG_GreenBowOverlay.gif",       "Certificate OK" },
            { "alt/Icon_LG_RedCircleOverlay.gif",      "Certificate Locked" },

            { "alt/Key_AverageReading.gif",            "Average Reading" },
            { "alt/Key_RuleViolation.gif",             "Rule Violation" },
            { "alt/Key_StandardDeviation.gif",         "Standard Deviation" },
            { "alt/Key_ActualReading.gif",             "Actual Reading" },

            { "alt/Icon_Warning.gif",                  "Warning" },

            { "alt/Icon_EnableAll.gif",                 "Enable All" },
            { "alt/Icon_EnableAll_Disabled.gif",        "Cant Enable All" },
            { "alt/Icon_DisableAll.gif",                "Disable All" },


            { "alt/Icon_Prediction.gif",                     "Prediction" },
            { "alt/Icon_PredictionRootCause.gif",            "Prediction Root Cause" },
            { "alt/Icon_Configured.gif",                     "Configured" },
            { "alt/Icon_NotConfigured.gif",                   "Not Configured" }

        };

    }
}
