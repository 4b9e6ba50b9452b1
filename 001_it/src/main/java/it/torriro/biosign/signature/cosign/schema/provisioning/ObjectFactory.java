package it.torriro.biosign.signature.cosign.schema.provisioning;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in this package.
 * <p/>
 * An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: it.torriro.biosign.signature.cosign.schema.provisioning
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SendActivationCodeResponse }
     */
    public SendActivationCodeResponse createSendActivationCodeResponse() {
        // @XmlRegistry lets JAXB find these factory methods when a context is built from this
        // package. Each method returns a new instance with every field null.
        return new SendActivationCodeResponse();
    }

    /**
     * Create an instance of {@link UpdateUserProfile }
     */
    public UpdateUserProfile createUpdateUserProfile() {
        return new UpdateUserProfile();
    }

    /**
     * Create an instance of {@link UpdateUserProfileResponse }
     */
    public UpdateUserProfileResponse createUpdateUserProfileResponse() {
        return new UpdateUserProfileResponse();
    }

    /**
     * Create an instance of {@link AssignActivationDeviceToUserProfileResponse }
     */
    public AssignActivationDeviceToUserProfileResponse createAssignActivationDeviceToUserProfileResponse() {
        return new AssignActivationDeviceToUserProfileResponse();
    }

    /**
     * Create an instance of {@link CloseSession }
     */
    public CloseSession createCloseSession() {
        return new CloseSession();
    }

    /**
     * Create an instance of {@link DeleteUserProfile }
     */
    public DeleteUserProfile createDeleteUserProfile() {
        return new DeleteUserProfile();
    }

    /**
     * Create an instance of {@link OpenSession }
     */
    public OpenSession createOpenSession() {
        // Fields start unset. Any field left null is omitted when the request is marshalled.
        return new OpenSession();
    }

    /**
     * Create an instance of {@link DeleteUserProfileResponse }
     */
    public DeleteUserProfileResponse createDeleteUserProfileResponse() {
        return new DeleteUserProfileResponse();
    }

    /**
     * Create an instance of {@link SendActivationCode }
     */
    public SendActivationCode createSendActivationCode() {
        return new SendActivationCode();
    }

    /**
     * Create an instance of {@link FindUserProfileByIdResponse }
     */
    public FindUserProfileByIdResponse createFindUserProfileByIdResponse() {
        // Response objects normally come from unmarshalling. One made here has a null return field
        // until it is set.
        return new FindUserProfileByIdResponse();
    }

    /**
     * Create an instance of {@link CreateUserProfile }
     */
    public CreateUserProfile createCreateUserProfile() {
        return new CreateUserProfile();
    }

    /**
     * Create an instance of {@link ActivateUserProfile }
     */
    public ActivateUserProfile createActivateUserProfile() {
        return new ActivateUserProfile();
    }

    /**
     * Create an instance of {@link UserProfile }
     */
    public UserProfile createUserProfile() {
        // The same empty instance can back CreateUserProfile, UpdateUserProfile or a find
        // response.
        return new UserProfile();
    }

    /**
     * Create an instance of {@link FindUserProfileById }
     */
    public FindUserProfileById createFindUserProfileById() {
        return new FindUserProfileById();
    }

    /**
     * Create an instance of {@link CloseSessionResponse }
     */
    public CloseSessionResponse createCloseSessionResponse() {
        return new CloseSessionResponse();
    }

    /**
     * Create an instance of {@link AssignTokenToUserProfile }
     */
    public AssignTokenToUserProfile createAssignTokenToUserProfile() {
        return new AssignTokenToUserProfile();
    }

    /**
     * Create an instance of {@link ActivateUserProfileResponse }
     */
    public ActivateUserProfileResponse createActivateUserProfileResponse() {
        // The empty response types carry no data. An instance only shows that the matching call
        // returned.
        return new ActivateUserProfileResponse();
    }

    /**
     * Create an instance of {@link AssignActivationDeviceToUserProfile }
     */
    public AssignActivationDeviceToUserProfile createAssignActivationDeviceToUserProfile() {
        return new AssignActivationDeviceToUserProfile();
    }

    /**
     * Create an instance of {@link AssignTokenToUserProfileResponse }
     */
    public AssignTokenToUserProfileResponse createAssignTokenToUserProfileResponse() {
        return new AssignTokenToUserProfileResponse();
    }

    /**
     * Create an instance of {@link CreateUserProfileResponse }
     */
    public CreateUserProfileResponse createCreateUserProfileResponse() {
        return new CreateUserProfileResponse();
    }

    /**
     * Create an instance of {@link OpenSessionResponse }
     */
    public OpenSessionResponse createOpenSessionResponse() {
        return new OpenSessionResponse();
    }

}
