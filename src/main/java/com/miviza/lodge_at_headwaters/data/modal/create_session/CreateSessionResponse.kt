package com.miviza.lodge_at_headwaters.data.modal.create_session

/**
 * data.token is the SDK token of the guest's new session.
 */
class CreateSessionResponse(val data: SessionData?) {

    class SessionData(val token: String?)
}
