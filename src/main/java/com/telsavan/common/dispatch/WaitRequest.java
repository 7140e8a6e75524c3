package com.telsavan.common.dispatch;

/**
 * Represents a request for the gui to wait while something happens.
 */
public class WaitRequest implements DispatchRequest {
    private final String title;
    private final String detailText;
    private final String leftButtonCaption;
    /**
     * The response sent when the left button is pressed. It is paired with leftButtonCaption.
     */
    private final DispatchResponse leftButtonSelection;
    private final String rightButtonCaption;
    private final DispatchResponse rightButtonSelection;
    private final String icon;

    /**
     * Constructor for a wait request with no buttons.
     * @param title the title of the wait request
     * @param detailText the text of the wait request
     * @param icon the icon of the wait request 
     */
    public WaitRequest(String title, String detailText, String icon) {
        // A request with no buttons: both captions and both selections are null.
        this(title, detailText, null, null, null, null, icon);
    }

    /**
     * Constructor for a wait request with buttons.
     * @param title the title of the wait request
     * @param detailText the text of the wait request
     * @param leftButtonCaption the text for the left button
     * @param leftButtonSelection the type of response indicator sent by the left button
     * @param rightButtonCaption the text for the right button
     * @param rightButtonSelection the type of response indicator sent by the right button
     * @param icon the icon of the wait request
     */
    public WaitRequest(String title, String detailText, String leftButtonCaption, 
            DispatchResponse leftButtonSelection, String rightButtonCaption, 
            DispatchResponse rightButtonSelection, String icon) {
        // Values are stored as given, with no checks. A null caption with a non-null selection is
        // accepted, as ErrorRequest passes for an absent button.
        this.title = title;
        this.detailText = detailText;
        this.leftButtonCaption = leftButtonCaption;
        this.leftButtonSelection = leftButtonSelection;
        this.rightButtonCaption = rightButtonCaption;
        this.rightButtonSelection = rightButtonSelection;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailText() {
        return detailText;
    }
    
    public String getLeftButtonCaption() {
        return leftButtonCaption;
    }

    public DispatchResponse getLeftButtonSelection() {
        return leftButtonSelection;
    }

    public String getRightButtonCaption() {
        return rightButtonCaption;
    }

    public DispatchResponse getRightButtonSelection() {
        return rightButtonSelection;
    }

    public String getIcon() {
        return icon;
    }
    
    @Override
    public String toString() {
        // Buttons and icon are left out of the string form, so two requests that differ only in
        // those log the same.
        return "[WaitRequest title=" + getTitle() + " detail=" + getDetailText() + "]";
    }
}
