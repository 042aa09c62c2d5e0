// Stand-in for a mail server: Parse Server's e-mail adapter writing each mail (with its link)
// to a file in $MAIL_DIR instead of sending it.
const fs = require('fs');
const path = require('path');

let n = 0;
function write(to, subject, text) {
  const name = Date.now() + '-' + (++n) + '.txt';
  fs.writeFileSync(path.join(process.env.MAIL_DIR, name), 'To: ' + to + '\nSubject: ' + subject + '\n\n' + text + '\n');
}

module.exports = {
  sendMail: ({ to, subject, text }) => write(to, subject, text),
  sendPasswordResetEmail: ({ link, appName, user }) =>
    write(user.get('email'), 'Password Reset for ' + appName, 'Reset your password: ' + link),
  sendVerificationEmail: ({ link, appName, user }) =>
    write(user.get('email'), 'Please verify your e-mail for ' + appName, 'Verify your e-mail: ' + link),
};
