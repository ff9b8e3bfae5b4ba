/*
 * Declares the app's backend HTTP calls as a Retrofit interface: each method binds one verb and
 * path to a request model and a response model, and the generated implementation turns each call
 * into an OkHttp request. Almost all methods are suspend functions returning Response<T>, so an
 * HTTP error status comes back as a value that callers must check through its code and body rather
 * than as an exception. Paths start with a slash, so Retrofit resolves them against the root of
 * the base URL's host, while sendVerificationEmail gives an absolute URL and ignores the base URL.
 * Nullable cursor parameters default to null, and Retrofit leaves a null query value out of the
 * URL.
 */
package com.solrodor.app.data.network

import com.solrodor.app.data.models.AuthGoogleRequest
import com.solrodor.app.data.models.AuthHonoResponse
import com.solrodor.app.data.models.AuthRefreshRequest
import com.solrodor.app.data.models.CanRemoveFriendResponse
import com.solrodor.app.data.models.CanUploadResponse
import com.solrodor.app.data.models.CheckFriendResponse
import com.solrodor.app.data.models.CheckUsernameRequest
import com.solrodor.app.data.models.CheckUsernameResponse
import com.solrodor.app.data.models.ClaimGiftResponse
import com.solrodor.app.data.models.CreatePostRequest
import com.solrodor.app.data.models.CreatePostResponse
import com.solrodor.app.data.models.DepositAddressChallengeRequest
import com.solrodor.app.data.models.DepositAddressChallengeResponse
import com.solrodor.app.data.models.DepositAddressVerifyRequest
import com.solrodor.app.data.models.DepositInitResponse
import com.solrodor.app.data.models.DepositVerifyRequest
import com.solrodor.app.data.models.DepositVerifyResponse
import com.solrodor.app.data.models.DownloadCardActivateResponse
import com.solrodor.app.data.models.DownloadCardStatusResponse
import com.solrodor.app.data.models.EditPostRequest
import com.solrodor.app.data.models.EditPostResponse
import com.solrodor.app.data.models.FeedResponse
import com.solrodor.app.data.models.FriendsSinceResponse
import com.solrodor.app.data.models.GiftCatalogResponse
import com.solrodor.app.data.models.GiftPostRequest
import com.solrodor.app.data.models.GiftPostResponse
import com.solrodor.app.data.models.GiftSummaryResponse
import com.solrodor.app.data.models.ListMessageRequestsResponse
import com.solrodor.app.data.models.MarkPostsSeenRequest
import com.solrodor.app.data.models.MarkPostsSeenResponse
import com.solrodor.app.data.models.MediaCardActivateResponse
import com.solrodor.app.data.models.MediaCardStatusResponse
import com.solrodor.app.data.models.MediaPostStatus
import com.solrodor.app.data.models.MessageRequestBody
import com.solrodor.app.data.models.MomentUploadResponse
import com.solrodor.app.data.models.MomentViewersResponse
import com.solrodor.app.data.models.MomentsFeedResponse
import com.solrodor.app.data.models.MyMomentResponse
import com.solrodor.app.data.models.NotificationListResponse
import com.solrodor.app.data.models.NotificationReadRequest
import com.solrodor.app.data.models.ProfileResponse
import com.solrodor.app.data.models.PublicProfileResponse
import com.solrodor.app.data.models.ReceivedGiftDto
import com.solrodor.app.data.models.RemoveFriendRequest
import com.solrodor.app.data.models.RequestStatusResponse
import com.solrodor.app.data.models.RevokeSessionRequest
import com.solrodor.app.data.models.SearchUserDto
import com.solrodor.app.data.models.SendGiftRequest
import com.solrodor.app.data.models.SendGiftResponse
import com.solrodor.app.data.models.SessionListResponse
import com.solrodor.app.data.models.SimpleSuccessResponse
import com.solrodor.app.data.models.TrendingHashtag
import com.solrodor.app.data.models.UnreadCountResponse
import com.solrodor.app.data.models.UpdateProfileRequest
import com.solrodor.app.data.models.UpdateProfileResponse
import com.solrodor.app.data.models.UpdateSettingsResponse
import com.solrodor.app.data.models.UserPresence
import com.solrodor.app.data.models.UserSettings
import com.solrodor.app.data.models.WalletInfoResponse
import com.solrodor.app.data.models.WalletTransactionsResponse
import com.solrodor.app.data.models.WithdrawRequest
import com.solrodor.app.data.models.WithdrawResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface ApiService {
    @GET("/profile")
    suspend fun getProfile(): Response<ProfileResponse>

    @POST("/profile/update")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): Response<UpdateProfileResponse>

    /**
     * AuthInterceptor passes any path containing /auth/google, /auth/refresh or /auth/logout
     * straight through, so this call and the next two get no bearer token or session header from
     * it, and a 401 from them never starts its refresh-and-retry.
     */
    @POST("/auth/google")
    suspend fun googleAuth(@Body request: AuthGoogleRequest): Response<AuthHonoResponse>

    @POST("/auth/refresh")
    suspend fun refreshToken(@Body request: AuthRefreshRequest): Response<AuthHonoResponse>

    @POST("/auth/logout")
    suspend fun logout(): Response<SimpleSuccessResponse>

    /**
     * The response is a bare JSON array rather than a wrapper object, and Retrofit URL-encodes the
     * query text, so spaces or symbols typed by the user are sent safely.
     */
    @GET("/search")
    suspend fun searchUsers(@Query("query") query: String): Response<List<SearchUserDto>>

    @GET("/friends/list")
    suspend fun getFriendsList(): Response<List<ProfileResponse>>

    /**
     * The friend and request checks name the other user only through the targetUid query
     * parameter; the caller's own identity is not passed as a parameter.
     */
    @GET("/friends/check")
    suspend fun checkFriendStatus(@Query("targetUid") targetUid: String): Response<CheckFriendResponse>

    @GET("/friends/since")
    suspend fun getFriendsSince(@Query("targetUid") targetUid: String): Response<FriendsSinceResponse>

    @GET("/friends/can-remove")
    suspend fun canRemoveFriend(@Query("targetUid") targetUid: String): Response<CanRemoveFriendResponse>

    @POST("/friends/remove")
    suspend fun removeFriend(@Body request: RemoveFriendRequest): Response<SimpleSuccessResponse>

    @POST("/requests/send")
    suspend fun sendMessageRequest(@Body request: MessageRequestBody): Response<SimpleSuccessResponse>

    @GET("/requests/list")
    suspend fun listIncomingRequests(): Response<ListMessageRequestsResponse>

    @GET("/requests/status")
    suspend fun getRequestStatus(@Query("targetUid") targetUid: String): Response<RequestStatusResponse>

    /**
     * The Map body is serialized as a flat object whose keys are chosen by the caller, and nothing
     * in the signature limits them; deleteAccount, deletePost, updateMomentCaption and giftMoment
     * take the same kind of body.
     */
    @POST("/requests/cancel")
    suspend fun cancelMessageRequest(@Body body: Map<String, String>): Response<SimpleSuccessResponse>

    @POST("/requests/confirm")
    suspend fun confirmMessageRequest(@Body request: MessageRequestBody): Response<SimpleSuccessResponse>

    @POST("/requests/reject")
    suspend fun rejectMessageRequest(@Body request: MessageRequestBody): Response<SimpleSuccessResponse>

    @GET("/post/media-status")
    suspend fun getMediaPostStatus(): Response<MediaPostStatus>

    @POST("/post")
    suspend fun createPost(@Body request: CreatePostRequest): Response<CreatePostResponse>

    @GET("/wallet/info")
    suspend fun getWalletInfo(): Response<WalletInfoResponse>

    @GET("/wallet/transactions")
    suspend fun getWalletTransactions(
        @Query("since") since: Long? = null
    ): Response<WalletTransactionsResponse>

    @GET("/gift/catalog")
    suspend fun getGiftCatalog(): Response<GiftCatalogResponse>

    @POST("/gift/send")
    suspend fun sendGift(@Body request: SendGiftRequest): Response<SendGiftResponse>

    @POST("/wallet/withdraw")
    suspend fun withdraw(@Body request: WithdrawRequest): Response<WithdrawResponse>

    @POST("/wallet/deposit/address/challenge")
    suspend fun getDepositAddressChallenge(@Body request: DepositAddressChallengeRequest): Response<DepositAddressChallengeResponse>

    @POST("/wallet/deposit/address/verify")
    suspend fun verifyDepositAddress(@Body request: DepositAddressVerifyRequest): Response<SimpleSuccessResponse>

    @POST("/wallet/deposit/init")
    suspend fun initDeposit(): Response<DepositInitResponse>

    @POST("/wallet/deposit/verify")
    suspend fun verifyDeposit(@Body request: DepositVerifyRequest): Response<DepositVerifyResponse>

    @GET("/presence/status")
    suspend fun getPresenceStatus(@Query("uid") uid: String): Response<UserPresence>

    /**
     * before is a Long cursor, and the default null drops it from the query string instead of
     * sending an empty value; getFriendsFeed, getReceivedGifts and getNotifications page the same
     * way.
     */
    @GET("/feed")
    suspend fun getGlobalFeed(@Query("before") before: Long? = null): Response<FeedResponse>

    @GET("/feed/friends")
    suspend fun getFriendsFeed(@Query("before") before: Long? = null): Response<FeedResponse>

    /**
     * The result is a plain list of strings, not a response model.
     */
    @GET("/feed/autocomplete")
    suspend fun autocompleteHashtags(@Query("prefix") prefix: String): Response<List<String>>

    /**
     * This call takes no before cursor, unlike getGlobalFeed and getFriendsFeed, so it has no way
     * to ask for a later page.
     */
    @GET("/feed/hashtag")
    suspend fun getFeedByHashtag(@Query("tag") tag: String): Response<FeedResponse>

    @GET("/feed/trending")
    suspend fun getTrendingHashtags(): Response<List<TrendingHashtag>>

    @GET("/gift/received")
    suspend fun getReceivedGifts(@Query("before") before: Long? = null): Response<List<ReceivedGiftDto>>

    @POST("/gift/{id}/claim")
    suspend fun claimGift(@Path("id") giftId: String): Response<ClaimGiftResponse>

    /**
     * Both this call and getProfileView return PublicProfileResponse; this one carries the uid in
     * the path, while getProfileView sends it as the targetUid query parameter.
     */
    @GET("/profile/public/{uid}")
    suspend fun getPublicProfile(@Path("uid") uid: String): Response<PublicProfileResponse>

    @GET("/profile/view")
    suspend fun getProfileView(@Query("targetUid") targetUid: String): Response<PublicProfileResponse>

    /**
     * AuthInterceptor exempts /username/check from its null-token retries and from its 401
     * handling, so a 401 here reaches the caller unchanged.
     */
    @POST("/username/check")
    suspend fun checkUsername(@Body request: CheckUsernameRequest): Response<CheckUsernameResponse>

    @GET("/notifications")
    suspend fun getNotifications(@Query("before") before: Long? = null): Response<NotificationListResponse>

    @GET("/notifications/unread-count")
    suspend fun getUnreadCount(): Response<UnreadCountResponse>

    @POST("/notifications/read")
    suspend fun markNotificationRead(@Body request: NotificationReadRequest): Response<SimpleSuccessResponse>

    @GET("/settings")
    suspend fun getSettings(): Response<UserSettings>

    /**
     * The whole UserSettings model is sent, the same type getSettings returns, so any field left
     * unset in the object is sent as it stands.
     */
    @POST("/settings/update")
    suspend fun updateSettings(@Body settings: UserSettings): Response<UpdateSettingsResponse>

    @POST("/settings/delete-account")
    suspend fun deleteAccount(@Body body: Map<String, String>): Response<SimpleSuccessResponse>

    @GET("/sessions/list")
    suspend fun getSessionsList(): Response<SessionListResponse>

    @POST("/sessions/revoke")
    suspend fun revokeSession(@Body request: RevokeSessionRequest): Response<SimpleSuccessResponse>

    @POST("/sessions/revokeAll")
    suspend fun revokeAllOtherSessions(): Response<SimpleSuccessResponse>

    /**
     * The absolute URL overrides the base URL, and the key goes in the query string.
     * AuthInterceptor only adds headers for hosts containing workers.dev or backendhost1 or equal
     * to ServerSetting.host, so this request carries no bearer token or session id. Response<Unit>
     * discards the body, so only the status code is useful.
     */
    @POST("https://identitytoolkit.googleapis.com/v1/accounts:sendOobCode")
    suspend fun sendVerificationEmail(
        @Query("key") apiKey: String,
        @Body body: Map<String, String>
    ): Response<Unit>

    @GET("/download-card/status")
    suspend fun getDownloadCardStatus(): Response<DownloadCardStatusResponse>

    @POST("/download-card/activate")
    suspend fun activateDownloadCard(): Response<DownloadCardActivateResponse>

    // Media card endpoints
    @GET("/media-card/status")
    suspend fun getMediaCardStatus(): Response<MediaCardStatusResponse>

    @POST("/media-card/activate")
    suspend fun activateMediaCard(): Response<MediaCardActivateResponse>

    // Download original post media
    @GET("/post/{id}/download")
    @Streaming
    suspend fun downloadPostMedia(@Path("id") postId: String): Response<ResponseBody>

    // Edit post
    @POST("/post/edit")
    suspend fun editPost(@Body request: EditPostRequest): Response<EditPostResponse>

    // Delete post
    @POST("/post/delete")
    suspend fun deletePost(@Body request: Map<String, String>): Response<SimpleSuccessResponse>

    // Post with video + poster
    @Multipart
    @POST("/post/video")
    suspend fun createVideoPost(
        @Part video: MultipartBody.Part,
        @Part poster: MultipartBody.Part,
        @Part("text") text: RequestBody,
        @Part("postId") postId: RequestBody
    ): Response<CreatePostResponse>

    /**
     * This has the same shape as createVideoPost but without a poster, and it returns the same
     * CreatePostResponse as the JSON-only createPost.
     */
    @Multipart
    @POST("/post/photo")
    suspend fun createPhotoPost(
        @Part photo: MultipartBody.Part,
        @Part("text") text: RequestBody,
        @Part("postId") postId: RequestBody
    ): Response<CreatePostResponse>

    /**
     * giftPost carries the target only in its GiftPostRequest, while giftPostById sends the same
     * request type with the post id in the path.
     */
    @POST("/feed/gift")
    suspend fun giftPost(@Body request: GiftPostRequest): Response<GiftPostResponse>

    @POST("/post/{id}/gift")
    suspend fun giftPostById(@Path("id") postId: String, @Body request: GiftPostRequest): Response<GiftPostResponse>

    // ── Moments endpoints ────────────────────────────────────────────────

    @GET("/moments/can-upload")
    suspend fun canUploadMoment(): Response<CanUploadResponse>

    /**
     * GET and DELETE share the /moments/me path, and the caption PATCH sits under it, so none of
     * these calls needs a moment id.
     */
    @GET("/moments/me")
    suspend fun getMyMoment(): Response<MyMomentResponse>

    @DELETE("/moments/me")
    suspend fun deleteMyMoment(): Response<SimpleSuccessResponse>

    @PATCH("/moments/me/caption")
    suspend fun updateMomentCaption(@Body request: Map<String, String>): Response<SimpleSuccessResponse>

    @GET("/moments/feed")
    suspend fun getMomentsFeed(): Response<MomentsFeedResponse>

    @GET("/moments/{id}/viewers")
    suspend fun getMomentViewers(@Path("id") momentId: String): Response<MomentViewersResponse>

    @POST("/moments/{id}/view")
    suspend fun recordMomentView(@Path("id") momentId: String): Response<SimpleSuccessResponse>

    /**
     * This returns SendGiftResponse like sendGift, not the GiftPostResponse used when gifting a
     * post.
     */
    @POST("/moments/{id}/gift")
    suspend fun giftMoment(
        @Path("id") momentId: String,
        @Body request: Map<String, String>
    ): Response<SendGiftResponse>

    /**
     * Every part defaults to null, and Retrofit skips null parts, so a caller sends only the
     * fields it has, such as a photo with no video or durationSec. Because this returns the model
     * directly instead of Response, a non-2xx status throws HttpException.
     */
    @Multipart
    @POST("/moments/upload")
    suspend fun uploadMoment(
        @Part photo: MultipartBody.Part? = null,
        @Part video: MultipartBody.Part? = null,
        @Part("durationSec") durationSec: okhttp3.RequestBody? = null,
        @Part("caption") caption: okhttp3.RequestBody? = null
    ): MomentUploadResponse

    // Seen state
    @POST("/feed/seen")
    suspend fun markPostsSeen(@Body request: MarkPostsSeenRequest): Response<MarkPostsSeenResponse>

    @GET("/gifts/summary/{uid}")
    suspend fun getGiftSummary(@Path("uid") uid: String): Response<GiftSummaryResponse>
}
