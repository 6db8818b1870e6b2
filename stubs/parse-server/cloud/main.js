// Cloud code of the local Parse server. inviteWithTwilio stands in for sending an SMS through
// Twilio (which can't be had here): it records {phoneNumber, message} as a SentSMS row and answers
// "ok", so a run can read the sent SMS back (REST with the master key: GET /parse/classes/SentSMS).
Parse.Cloud.define('inviteWithTwilio', async (request) => {
  const sms = new Parse.Object('SentSMS');
  sms.set('phoneNumber', request.params.phoneNumber);
  sms.set('message', request.params.message);
  await sms.save(null, { useMasterKey: true });
  return 'ok';
});
