/*
 * Declares suspend endpoints for presence, device registration, call cards, calls and chat, each
 * on a relative path that Retrofit resolves against its base URL. GET methods send their arguments
 * as query or path values, while POST methods send a serialized request body or multipart parts.
 * Each method returns the converted response directly, so a non-2xx status or a network failure
 * surfaces as a thrown exception rather than as an ApiResult. Voice and photo each have a
 * multipart upload endpoint and a separate send endpoint that takes a request body.
 */
package com.solrodor.app.data.remote

import com.solrodor.app.data.model.CallActionRequest
import com.solrodor.app.data.model.CallAnswerRequest
import com.solrodor.app.data.model.CallAnswerResponse
import com.solrodor.app.data.model.CallCardListResponse
import com.solrodor.app.data.model.CallCardPurchaseRequest
import com.solrodor.app.data.model.CallCardPurchaseResponse
import com.solrodor.app.data.model.CallEligibilityResponse
import com.solrodor.app.data.model.CallStartRequest
import com.solrodor.app.data.model.CallStartResponse
import com.solrodor.app.data.model.CallStatusResponse
import com.solrodor.app.data.model.ChatCreateRequest
import com.solrodor.app.data.model.ChatCreateResponse
import com.solrodor.app.data.model.ChatDeleteRequest
import com.solrodor.app.data.model.ChatListResponse
import com.solrodor.app.data.model.ChatMessagesResponse
import com.solrodor.app.data.model.ChatPinRequest
import com.solrodor.app.data.model.ChatPinResponse
import com.solrodor.app.data.model.ChatSearchResponse
import com.solrodor.app.data.model.ChatSeenRequest
import com.solrodor.app.data.model.ChatSendRequest
import com.solrodor.app.data.model.ChatSendResponse
import com.solrodor.app.data.model.ChatTypingRequest
import com.solrodor.app.data.model.ChatUnpinRequest
import com.solrodor.app.data.model.DeviceRegisterRequest
import com.solrodor.app.data.model.PhotoSendRequest
import com.solrodor.app.data.model.PhotoUploadResponse
import com.solrodor.app.data.model.PresenceStatusResponse
import com.solrodor.app.data.model.SuccessResponse
import com.solrodor.app.data.model.TypingStatusResponse
import com.solrodor.app.data.model.VoiceHeardRequest
import com.solrodor.app.data.model.VoiceSendRequest
import com.solrodor.app.data.model.VoiceUploadResponse

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface for Mirror API endpoints.
 */
interface ChatApiService {

    @GET("presence/status")
    suspend fun getPresenceStatus(
        @Query("uid") uid: String
    ): PresenceStatusResponse

    /**
     * Takes no arguments and declares no body, so Retrofit sends this POST with an empty body.
     */
    @POST("presence/update")
    suspend fun updatePresence(): SuccessResponse

    @POST("device/register")
    suspend fun registerDevice(
        @Body request: DeviceRegisterRequest
    ): SuccessResponse

    /**
     * callType is a free-form string sent as the callType query value; no set of allowed values is
     * enforced on this side.
     */
    @GET("call-cards/eligibility")
    suspend fun getCallEligibility(
        @Query("callType") callType: String
    ): CallEligibilityResponse

    @GET("call-cards")
    suspend fun getCallCardList(): CallCardListResponse

    @POST("call-cards/purchase")
    suspend fun purchaseCallCard(
        @Body request: CallCardPurchaseRequest
    ): CallCardPurchaseResponse

    @POST("call/start")
    suspend fun startCall(
        @Body request: CallStartRequest
    ): CallStartResponse

    @GET("call/status")
    suspend fun getCallStatus(
        @Query("callId") callId: String
    ): CallStatusResponse

    @POST("call/answer")
    suspend fun answerCall(
        @Body request: CallAnswerRequest
    ): CallAnswerResponse

    /**
     * cancelCall and endCall share CallActionRequest and differ only in the path they post to.
     */
    @POST("call/cancel")
    suspend fun cancelCall(
        @Body request: CallActionRequest
    ): SuccessResponse

    @POST("call/end")
    suspend fun endCall(
        @Body request: CallActionRequest
    ): SuccessResponse

    @GET("chat/list")
    suspend fun getChatList(): ChatListResponse

    /**
     * before and after default to null, and Retrofit omits a null query parameter, so a call with
     * only chatId sends neither; either or both can be supplied.
     */
    @GET("chat/messages")
    suspend fun getMessages(
        @Query("chatId") chatId: String,
        @Query("before") before: Long? = null,
        @Query("after") after: Long? = null
    ): ChatMessagesResponse

    @POST("chat/create")
    suspend fun createChat(
        @Body request: ChatCreateRequest
    ): ChatCreateResponse

    @POST("chat/send")
    suspend fun sendMessage(
        @Body request: ChatSendRequest
    ): ChatSendResponse

    @POST("chat/seen")
    suspend fun markSeen(
        @Body request: ChatSeenRequest
    ): SuccessResponse

    @POST("chat/typing")
    suspend fun sendTyping(
        @Body request: ChatTypingRequest
    ): SuccessResponse

    /**
     * The Kotlin parameter otherUid is sent under the query key uid, the same key
     * getPresenceStatus uses.
     */
    @GET("chat/typing/status")
    suspend fun getTypingStatus(
        @Query("chatId") chatId: String,
        @Query("uid") otherUid: String
    ): TypingStatusResponse

    /**
     * Pinning returns a ChatPinResponse, while unpinChat returns only a SuccessResponse.
     */
    @POST("chat/pin")
    suspend fun pinChat(
        @Body request: ChatPinRequest
    ): ChatPinResponse

    @POST("chat/unpin")
    suspend fun unpinChat(
        @Body request: ChatUnpinRequest
    ): SuccessResponse

    /**
     * Retrofit URL-encodes the query string before sending it as the query parameter value.
     */
    @GET("chat/search")
    suspend fun searchChats(
        @Query("query") query: String
    ): ChatSearchResponse

    @POST("chat/delete")
    suspend fun deleteChat(
        @Body request: ChatDeleteRequest
    ): SuccessResponse

    /**
     * Voice, photo and text sends all return ChatSendResponse, so callers can handle any sent
     * message the same way.
     */
    @POST("chat/voice/send")
    suspend fun sendVoiceMessage(
        @Body request: VoiceSendRequest
    ): ChatSendResponse

    @POST("chat/voice/heard")
    suspend fun markVoiceHeard(
        @Body request: VoiceHeardRequest
    ): SuccessResponse

    @Multipart
    @POST("chat/voice/upload")
    suspend fun uploadVoice(
        @Part audio: MultipartBody.Part
    ): VoiceUploadResponse

    /**
     * Same multipart rule as uploadVoice: the caller supplies the photo part already named and
     * typed.
     */
    @Multipart
    @POST("chat/photo/upload")
    suspend fun uploadPhoto(
        @Part photo: MultipartBody.Part
    ): PhotoUploadResponse

    /**
     * Sends the photo as a chat message in a request body, separate from the multipart upload
     * above.
     */
    @POST("chat/photo/send")
    suspend fun sendPhotoMessage(
        @Body request: PhotoSendRequest
    ): ChatSendResponse

    /**
     * messageId is URL-encoded into the path. The raw ResponseBody is returned without conversion,
     * so the caller reads the bytes and must close the body to release the connection.
     */
    @GET("chat/photo/{messageId}")
    suspend fun getPhotoMedia(
        @Path("messageId") messageId: String
    ): ResponseBody
}
