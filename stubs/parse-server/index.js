// The app's backend for runs and tests: the real Parse Server on this machine's PostgreSQL, with
// stand-ins for what can't be had here: a mail adapter that records each mail in MAIL_LOG, and
// Facebook and Twitter auth adapters that accept authData with a string id and a token.
const fs = require('fs');

// Logs go to the console alone; parse-server reads this when it is loaded
process.env.PARSE_SERVER_LOGS_FOLDER ??= 'null';
const { ParseServer } = require('parse-server');

const port = process.env.PORT || 1337;
const serverURL = `http://localhost:${port}/parse`;

const record = kind => options => {
  const to = options.to || options.user.get('email');
  fs.appendFileSync(process.env.MAIL_LOG || 'mails.log', JSON.stringify({ kind, to, link: options.link }) + '\n');
};

const socialStandIn = tokenKey => {
  const check = async authData => {
    if (typeof authData.id !== 'string' || !authData[tokenKey]) {
      throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Invalid authData');
    }
  };
  return { validateOptions() {}, validateAppId: async () => {}, validateAuthData: check, beforeFind: check };
};
// parse-server keeps the built-in twitter adapter's beforeFind, which asks Twitter for an OAuth code
Object.getPrototypeOf(require('parse-server/lib/Adapters/Auth/twitter').default).beforeFind = socialStandIn('auth_token').beforeFind;

ParseServer.startApp({
  appId: 'cyriro',
  masterKey: process.env.PARSE_MASTER_KEY,
  databaseURI: process.env.DATABASE_URI,
  serverURL,
  publicServerURL: serverURL,
  appName: 'Cyriro',
  port,
  mountPath: '/parse',
  enforcePrivateUsers: false,
  emailAdapter: { sendMail: record('mail'), sendPasswordResetEmail: record('reset'), sendVerificationEmail: record('verify') },
  auth: { facebook: socialStandIn('access_token'), twitter: socialStandIn('auth_token') },
});
